/*
 * Answers JDBC questions about arbitrary objects (is it a Connection, Statement or
 * PreparedStatement, which connection a statement belongs to, what a connection's URL is) through
 * static methods that delegate to one detector chosen when the class is initialised. On a
 * java.version starting with "1." the legacy subclass uses the java.sql types directly; otherwise
 * the modular subclass reaches them through the platform class loader and reflection. If building
 * either one throws, the base class is used, whose checks are always false and whose lookups find
 * nothing.
 */
package com.zendeno.agent.probe.monitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class JdbcTypeDetector {
    private static JdbcTypeDetector instance;

    static {
        // Runs once, during class initialisation; every static call after that goes to this same
        // instance.
        instance = createDetector();
    }

    private static JdbcTypeDetector createDetector() {
        String version = System.getProperty("java.version");
        try {
            if (version.startsWith("1.")) {
                return new LegacyJdbcTypes();
            } else {
                return new ModularJdbcTypes();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return new JdbcTypeDetector();
        }
    }

    public static boolean isConnection(Object origin) {
        return instance.checkConnection(origin);
    }

    public static boolean isStatement(Object statement) {
        return instance.checkStatement(statement);
    }

    public static boolean isPreparedStatement(Object statement) {
        return instance.checkPreparedStatement(statement);
    }

    /**
     * Callers should check isStatement first: the legacy variant casts and throws
     * ClassCastException for other objects, and the modular variant's Method.invoke throws
     * IllegalArgumentException.
     */
    public static Object getConnectionOf(Object statement) throws Exception {
        return instance.findConnection(statement);
    }

    public static String getUrlOf(Object connection) throws Exception {
        return instance.findUrl(connection);
    }

    protected boolean checkConnection(Object origin) {
        return false;
    }

    protected boolean checkStatement(Object statement) {
        return false;
    }

    protected boolean checkPreparedStatement(Object statement) {
        return false;
    }

    protected Object findConnection(Object statement) throws Exception {
        return null;
    }

    protected String findUrl(Object connection) throws Exception {
        return "";
    }

    public static class LegacyJdbcTypes extends JdbcTypeDetector {
        @Override
        protected boolean checkConnection(Object origin) {
            return origin instanceof Connection;
        }

        @Override
        protected boolean checkStatement(Object statement) {
            return statement instanceof Statement;
        }

        @Override
        protected boolean checkPreparedStatement(Object statement) {
            return statement instanceof PreparedStatement;
        }

        @Override
        protected Object findConnection(Object statement) throws Exception {
            return ((Statement) statement).getConnection();
        }

        @Override
        protected String findUrl(Object connection) throws Exception {
            return ((Connection) connection).getMetaData().getURL();
        }
    }

    public static class ModularJdbcTypes extends JdbcTypeDetector {
        private final Class connectionType;
        private final Class statementType;
        private final Class preparedStatementType;
        private final Method getConnectionMethod;
        private final Method getMetaDataMethod;
        private final Method getUrlMethod;

        public ModularJdbcTypes() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            // getPlatformClassLoader is reached by reflection, so this class does not link against
            // it directly; any failure here leaves the constructor and is caught in
            // createDetector.
            ClassLoader platformClassLoader = (ClassLoader) ClassLoader.class.getMethod("getPlatformClassLoader").invoke(null);
            connectionType = platformClassLoader.loadClass("java.sql.Connection");
            statementType = platformClassLoader.loadClass("java.sql.Statement");
            preparedStatementType = platformClassLoader.loadClass("java.sql.PreparedStatement");
            Class<?> DatabaseMetaDataType = platformClassLoader.loadClass("java.sql.DatabaseMetaData");
            // The three Method objects are resolved once here and reused by every findConnection
            // and findUrl call.
            getConnectionMethod = statementType.getMethod("getConnection");
            getMetaDataMethod = connectionType.getMethod("getMetaData");
            getUrlMethod = DatabaseMetaDataType.getMethod("getURL");
        }

        @Override
        protected boolean checkConnection(Object origin) {
            return connectionType.isInstance(origin);
        }

        @Override
        protected boolean checkStatement(Object statement) {
            return statementType.isInstance(statement);
        }

        @Override
        protected boolean checkPreparedStatement(Object statement) {
            return preparedStatementType.isInstance(statement);
        }

        @Override
        protected Object findConnection(Object statement) throws Exception {
            return getConnectionMethod.invoke(statement);
        }

        @Override
        protected String findUrl(Object connection) throws Exception {
            // Calls getMetaData on the connection and then getURL on its result; an exception
            // thrown by the driver arrives wrapped in InvocationTargetException.
            return (String) getUrlMethod.invoke(getMetaDataMethod.invoke(connection));
        }
    }
}
