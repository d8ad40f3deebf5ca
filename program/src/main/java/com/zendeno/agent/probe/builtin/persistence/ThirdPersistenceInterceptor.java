package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.api.agent.probe.InterceptionMethod;

/**
 * The persistence interceptor of the Hibernate session's entity operations ("save Customer").
 */
public class ThirdPersistenceInterceptor extends PersistenceInterceptor {

    public ThirdPersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        super(persistenceProbe, mergeSqlParams);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Hibernate Session methods only. The first argument names the entity, e.g.
        // get(Customer.class, id) gives "get Customer", and save(entityName, object) uses the
        // given name.
        return methods(SUBTYPE_METHOD, "org/hibernate/Session", "save", "update", "saveOrUpdate", "delete", "get", "load", "persist", "merge", "refresh");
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
