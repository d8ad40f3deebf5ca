package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.api.agent.probe.InterceptionMethod;

/**
 * The persistence interceptor of flushes and commits, of JPA and of Hibernate.
 */
public class FifthPersistenceInterceptor extends PersistenceInterceptor {

    public FifthPersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        super(persistenceProbe, mergeSqlParams);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        // Index 0 of jpa() is the javax name and index 1 the jakarta name, so both JPA namespaces
        // are covered, plus Hibernate's own Session and Transaction.
        return join(methods(SUBTYPE_METHOD, jpa("EntityManager")[0], "flush"), methods(SUBTYPE_METHOD, jpa("EntityTransaction")[0], "commit"),
                methods(SUBTYPE_METHOD, jpa("EntityManager")[1], "flush"), methods(SUBTYPE_METHOD, jpa("EntityTransaction")[1], "commit"),
                methods(SUBTYPE_METHOD, "org/hibernate/Session", "flush"), methods(SUBTYPE_METHOD, "org/hibernate/Transaction", "commit"));
    }

    @Override
    protected int getType(String methodName) {
        // Only flush and commit methods are intercepted here, so any name other than "flush" is a
        // commit.
        return methodName.equals("flush") ? PersistenceProbe.FLUSH : PersistenceProbe.COMMIT;
    }

    @Override
    protected String describe(Object object, String methodName, Object[] parameters) {
        return methodName.equals("flush") ? "Flush" : "Commit";
    }
}
