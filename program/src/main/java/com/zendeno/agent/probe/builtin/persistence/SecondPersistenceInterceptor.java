package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.agent.util.collections.WeakKeyMap;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;

import java.util.Collections;
import java.util.Map;

/**
 * The persistence interceptor of JPA queries: the query that the entity manager creates from a
 * query string is kept with the string, and its execution is described by it.
 */
public class SecondPersistenceInterceptor extends PersistenceInterceptor {
    private static final String[] EXECUTIONS = {"getResultList", "getSingleResult", "getResultStream", "executeUpdate"};

    /**
     * Maps each query created from a string to that string. It is synchronized because this one
     * interceptor sees the calls of every thread.
     */
    private final Map<Object, String> queryStrings = Collections.synchronizedMap(new WeakKeyMap<Object, String>());
    /**
     * Holds the string argument of the createQuery or createNativeQuery call running on this
     * thread, from enter until exit, when the returned query is known.
     */
    private final ThreadLocal<String> creating = new ThreadLocal<String>();

    public SecondPersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        super(persistenceProbe, mergeSqlParams);
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        String[] entityManagers = jpa("EntityManager");
        String[] queries = jpa("Query");
        // Creation methods of the entity manager and execution methods of the query, javax first,
        // then jakarta.
        return join(methods(SUBTYPE_METHOD, entityManagers[0], "createQuery", "createNativeQuery"), methods(SUBTYPE_METHOD, queries[0], EXECUTIONS),
                methods(SUBTYPE_METHOD, entityManagers[1], "createQuery", "createNativeQuery"), methods(SUBTYPE_METHOD, queries[1], EXECUTIONS));
    }

    @Override
    protected int getType(String methodName) {
        return PersistenceProbe.QUERY;
    }

    @Override
    protected String describe(Object object, String methodName, Object[] parameters) {
        // Queries without an entry here fall back to their own getQueryString. That covers queries
        // created from a non-String argument such as a CriteriaQuery, and queries created while
        // probe recording was off.
        String queryString = queryStrings.get(object);
        return describeQuery(queryString != null ? queryString : call(object, "getQueryString"));
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // Creating a query is not timed; only its string is captured. A non-String or missing
        // first argument stores null.
        if (methodName.startsWith("create")) {
            creating.set(parameters != null && parameters.length > 0 && parameters[0] instanceof String ? (String)parameters[0] : null);
        } else {
            super.interceptionEnter(context, object, declaringClass, declaringClassName, methodName, methodSignature, parameters);
        }
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        if (methodName.startsWith("create")) {
            // Only a creation that had a string and returned a query is kept.
            if (returnValue != null && creating.get() != null) {
                queryStrings.put(returnValue, creating.get());
            }
            // Cleared after every creation, so a later creation on this thread never sees this
            // string.
            creating.remove();
        } else {
            super.interceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, returnValue);
        }
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        if (methodName.startsWith("create")) {
            // A failed creation clears the string too and stores nothing.
            creating.remove();
        } else {
            super.interceptionExceptionExit(context, declaringClass, declaringClassName, methodName, methodSignature, exception);
        }
    }
}
