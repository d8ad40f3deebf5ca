package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.api.agent.probe.InterceptionMethod;

/**
 * The persistence interceptor of Hibernate queries, described by their query string.
 */
public class FourthPersistenceInterceptor extends PersistenceInterceptor {
    private static final String[] EXECUTIONS = {"list", "uniqueResult", "scroll", "executeUpdate"};

    public FourthPersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        super(persistenceProbe, mergeSqlParams);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Query is listed under both Hibernate package names, org/hibernate/query and
        // org/hibernate.
        return join(methods(SUBTYPE_METHOD, "org/hibernate/query/Query", EXECUTIONS), methods(SUBTYPE_METHOD, "org/hibernate/Query", EXECUTIONS));
    }

    @Override
    protected int getType(String methodName) {
        return PersistenceProbe.QUERY;
    }

    @Override
    protected String describe(Object object, String methodName, Object[] parameters) {
        // The string comes from the intercepted query itself; if it is null, describeQuery gives
        // "Query".
        return describeQuery(call(object, "getQueryString"));
    }
}
