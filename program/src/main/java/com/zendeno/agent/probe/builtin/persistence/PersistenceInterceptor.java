package com.zendeno.agent.probe.builtin.persistence;

import com.zendeno.agent.probe.InterceptorProbeAdapter;
import com.zendeno.api.agent.probe.InterceptorContext;

/**
 * An interceptor of the persistence probe: it describes the operations of its group of persistence
 * methods, and the persistence probe records them.
 */
public abstract class PersistenceInterceptor extends InterceptorProbeAdapter {
    protected final PersistenceProbe persistenceProbe;
    /**
     * Whether queries that differ only in their parameters are recorded as one.
     */
    protected final boolean mergeSqlParams;

    protected PersistenceInterceptor(PersistenceProbe persistenceProbe, boolean mergeSqlParams) {
        this.persistenceProbe = persistenceProbe;
        this.mergeSqlParams = mergeSqlParams;
    }

    /**
     * The JPA interface in both the javax and the jakarta namespace.
     */
    protected static String[] jpa(String simpleName) {
        // Subclasses rely on this order: element 0 is javax, element 1 is jakarta.
        return new String[]{"javax/persistence/" + simpleName, "jakarta/persistence/" + simpleName};
    }

    /**
     * The type of the operation, one of the event types of the persistence probe.
     */
    protected abstract int getType(String methodName);

    /**
     * @return the description of the operation
     */
    protected abstract String describe(Object object, String methodName, Object[] parameters);

    /**
     * "method Entity": the entity class is a Class or entity name argument, else the class of the
     * first argument; only the method if entities are not recorded.
     */
    protected String describeEntityOperation(String methodName, Object[] parameters) {
        // This falls back to the bare method name, e.g. "find", when entities are not recorded or
        // there is no first argument to name.
        if (!persistenceProbe.isRecordEntities() || parameters == null || parameters.length == 0 || parameters[0] == null) {
            return methodName;
        }
        Object entity = parameters[0];
        // A Class gives its simple name, as in find(Customer.class, id) -> "find Customer". A
        // String is used as the entity name unchanged. Anything else is the entity instance and is
        // named by its class.
        String name = entity instanceof Class ? ((Class)entity).getSimpleName() : entity instanceof String ? (String)entity : entity.getClass().getSimpleName();
        return methodName + " " + name;
    }

    /**
     * The query text, with its literals replaced by "?" if queries are merged.
     */
    protected String describeQuery(Object queryString) {
        if (queryString == null) {
            return "Query";
        }
        String query = queryString.toString();
        // Quoted strings are replaced first, so digits inside them never reach the number pass.
        // For example, "name = 'Bob 7' and age = 4.5" becomes "name = ? and age = ?". A name like
        // t42 keeps its digits, because \b needs a non-word character before the number.
        return mergeSqlParams ? query.replaceAll("'[^']*'", "?").replaceAll("\\b\\d+(\\.\\d+)?\\b", "?") : query;
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        // Every enter starts one operation, and both exit paths below end it, so starts and ends
        // stay paired.
        persistenceProbe.startOperation(getType(methodName), describe(object, methodName, parameters));
    }

    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        persistenceProbe.endOperation();
    }

    /**
     * A thrown exception ends the operation as well, or the operation would stay open.
     */
    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        persistenceProbe.endOperation();
    }
}
