package com.zendeno.agent.probe.builtin;

import com.zendeno.agent.probe.builtin.persistence.PersistenceProbe;
import com.zendeno.agent.util.collections.WeakKeyMap;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeMetaData;

import java.util.Collections;
import java.util.Map;

/**
 * The built-in probe for JDBC: the statements that are executed, by their SQL (a prepared statement
 * by the SQL it was prepared with), statement batches, and the connections that data sources and
 * drivers open, by their URL. It shares its state with the persistence probe, whose operations run
 * the JDBC statements.
 */
public class JdbcProbe extends AverageDurationProbe {
    private static final int STATEMENT = 0;
    private static final int PREPARED_STATEMENT = 1;
    private static final int BATCH = 2;
    private static final int CONNECTION = 3;

    /**
     * Held only to be returned by getPersistenceProbe.
     */
    private final PersistenceProbe persistenceProbe;
    /**
     * The SQL of each prepared statement, keyed by the statement; shared by every thread, hence
     * synchronized.
     */
    private final Map<Object, String> preparedSql = Collections.synchronizedMap(new WeakKeyMap<Object, String>());
    private final ThreadLocal<String> preparing = new ThreadLocal<String>();
    /**
     * Nesting count of prepare calls on this thread, in a one-element array so it changes in
     * place. A wrapping connection's prepareStatement calling the driver's goes 1 then 2; only the
     * return to 0 clears the SQL.
     */
    private final ThreadLocal<int[]> prepareDepth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    public JdbcProbe(PersistenceProbe persistenceProbe) {
        this.persistenceProbe = persistenceProbe;
    }

    public PersistenceProbe getPersistenceProbe() {
        return persistenceProbe;
    }

    @Override
    public ProbeMetaData getMetaData() {
        return timedMetaData("JDBC", "Statement", "Prepared Statement", "Batch", "Connection");
    }

    @Override
    public InterceptionMethod[] getInterceptionMethods() {
        return join(methods(SUBTYPE_METHOD, "java/sql/Connection", "prepareStatement", "prepareCall"),
                methods(SUBTYPE_METHOD, "java/sql/Statement", "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "executeBatch", "executeLargeBatch"),
                methods(SUBTYPE_METHOD, "javax/sql/DataSource", "getConnection"), methods(SUBTYPE_METHOD, "java/sql/Driver", "connect"));
    }

    @Override
    public void interceptionEnter(InterceptorContext context, Object object, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object[] parameters) {
        Object sql = parameters != null && parameters.length > 0 ? parameters[0] : null;
        // Prepare calls are not timed: they only note the SQL, and their exits call endPrepare
        // instead of exit.
        if (methodName.startsWith("prepare")) {
            preparing.set((String)sql);
            prepareDepth.get()[0]++;
        } else if (methodName.equals("getConnection")) {
            // A data source's URL is only known from the connection it returns, so the name is
            // given at exit.
            enter(CONNECTION, null);
        } else if (methodName.equals("connect")) {
            enter(CONNECTION, (String)sql);
        } else if (methodName.endsWith("Batch")) {
            String prepared = preparedSql.get(object);
            enter(BATCH, prepared != null ? prepared : "Batch");
        } else if (sql instanceof String) {
            enter(STATEMENT, (String)sql);
        } else if (JdbcTypes.isPreparedStatement(object)) {
            // Null when the statement was prepared without its SQL being seen.
            enter(PREPARED_STATEMENT, preparedSql.get(object));
        } else {
            enter(STATEMENT, null);
        }
    }

    /**
     * A prepared statement is kept with its SQL; a data source's connection is described by its URL.
     */
    @Override
    public void interceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Object returnValue) {
        if (methodName.startsWith("prepare")) {
            if (returnValue != null && preparing.get() != null) {
                preparedSql.put(returnValue, preparing.get());
            }
            endPrepare();
        } else if (methodName.equals("getConnection") && JdbcTypes.isConnection(returnValue)) {
            String url;
            try {
                url = JdbcTypes.getUrlOf(returnValue);
            } catch (Exception e) {
                url = null;
            }
            exit(url);
        } else {
            exit(null);
        }
    }

    /** The SQL being prepared is kept until the outermost prepare call of the thread returns. */
    private void endPrepare() {
        // The count never goes below 0, even when exits outnumber enters.
        if (--prepareDepth.get()[0] <= 0) {
            prepareDepth.get()[0] = 0;
            preparing.remove();
        }
    }

    @Override
    public void interceptionExceptionExit(InterceptorContext context, Class declaringClass, String declaringClassName, String methodName, String methodSignature, Throwable exception) {
        // A failed prepare still closes its nesting level, or the thread would keep a stale count
        // and SQL.
        if (methodName.startsWith("prepare")) {
            endPrepare();
        } else {
            exit(null);
        }
    }
}
