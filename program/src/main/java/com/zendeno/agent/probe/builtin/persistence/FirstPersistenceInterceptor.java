package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.api.agent.probe.InterceptionMethod;

/**
 * The persistence interceptor of the JPA entity manager's entity operations ("persist Customer").
 */
public class FirstPersistenceInterceptor extends PersistenceInterceptor {
    /**
     * describeEntityOperation names the entity from the first argument of these methods, e.g.
     * find(Customer.class, id) gives "find Customer".
     */
    private static final String[] METHODS = {"persist", "merge", "remove", "refresh", "find", "getReference", "detach", "lock"};

    public FirstPersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        super(persistenceProbe, mergeSqlParams);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Both the javax and the jakarta EntityManager, with the same method names.
        return join(methods(SUBTYPE_METHOD, jpa("EntityManager")[0], METHODS), methods(SUBTYPE_METHOD, jpa("EntityManager")[1], METHODS));
    }

    @Override
    protected int getType(String methodName) {
        return PersistenceProbe.ENTITY_OPERATION;
    }

    @Override
    protected String describe(Object object, String methodName, Object[] parameters) {
        return describeEntityOperation(methodName, parameters);
    }
}
