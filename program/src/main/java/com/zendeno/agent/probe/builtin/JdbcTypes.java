/*
 * Tells whether an object is a JDBC connection, statement or prepared statement, and reads a
 * statement's connection or a connection's URL. It does this through one implementation chosen
 * once, when the class is initialised. If java.version starts with "1.", the direct variant uses
 * the java.sql types itself. On other runtimes the reflective variant uses classes and methods
 * loaded through the platform class loader. If building the chosen variant throws, the error is
 * printed and the base class is used, which matches nothing, returns a null connection and an
 * empty URL. The public static methods only delegate to that instance.
 */
package com.zendeno.agent.probe.builtin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class JdbcTypes {
  
  /**
   * Set during static initialisation, so every later call goes to the same variant.
   */
  private static JdbcTypes instance = create();

  private static JdbcTypes create() {
    String version = System.getProperty("java.version");
    try {
      // A value such as "1.8" selects the direct variant, while one such as "17" selects
      // reflection.
      if (version.startsWith("1.")) {
        return new DirectJdbcTypes();
      } else {
        // newer versions: resolve the JDBC types through the platform class loader
        return new ReflectiveJdbcTypes();
      }
    } catch (Throwable e) {
      // Catching Throwable also covers linkage errors and reflective failures from the
      // constructors, so class initialisation itself does not fail.
      e.printStackTrace();
      return new JdbcTypes();
    }
  }

  public static boolean isConnection(Object object) {
    return instance.matchesConnection(object);
  }

  public static boolean isStatement(Object object) {
    return instance.matchesStatement(object);
  }

  public static boolean isPreparedStatement(Object object) {
    return instance.matchesPreparedStatement(object);
  }

  public static Object getConnectionOf(Object statement) throws Exception {
    return instance.fetchConnection(statement);
  }

  public static String getUrlOf(Object connection) throws Exception {
    return instance.fetchUrl(connection);
  }
  
  /**
   * These base answers are what callers get when neither variant could be built.
   */
  protected boolean matchesConnection(Object object) {
      return false;
  }

  protected boolean matchesStatement(Object object) {
      return false;
  }

  protected boolean matchesPreparedStatement(Object object) {
      return false;
  }

  protected Object fetchConnection(Object statement) throws Exception {
      return null;
  }

  protected String fetchUrl(Object connection) throws Exception {
      return "";
  }

  /**
   * Resolves the JDBC types and the three methods once, in its constructor, and reuses them for
   * every check and call.
   */
  public static class ReflectiveJdbcTypes extends JdbcTypes {

    private final Class connectionClass;
    private final Class statementClass;
    private final Class preparedStatementClass;
    private final Method getConnectionMethod;
    private final Method getMetaDataMethod;
    private final Method getUrlMethod;

    public ReflectiveJdbcTypes() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getPlatformClassLoader is looked up reflectively and invoked with a null target because
        // it is static; if the method does not exist, the constructor throws and the base fallback
        // is used.
        ClassLoader bootstrapClassLoader = (ClassLoader) ClassLoader.class.getMethod("getPlatformClassLoader").invoke(null);
        connectionClass = bootstrapClassLoader.loadClass("java.sql.Connection");
        statementClass = bootstrapClassLoader.loadClass("java.sql.Statement");
        preparedStatementClass = bootstrapClassLoader.loadClass("java.sql.PreparedStatement");
        Class databaseMetaDataClass = bootstrapClassLoader.loadClass("java.sql.DatabaseMetaData");
        // Driver errors from these methods reach callers wrapped in InvocationTargetException,
        // which the fetch methods let through as Exception.
        getConnectionMethod = statementClass.getMethod("getConnection");
        getMetaDataMethod = connectionClass.getMethod("getMetaData");
        getUrlMethod = databaseMetaDataClass.getMethod("getURL");
    }

    @Override
    protected boolean matchesConnection(Object object) {
        return connectionClass.isInstance(object);
    }

    @Override
    protected boolean matchesStatement(Object object) {
        return statementClass.isInstance(object);
    }

    @Override
    protected boolean matchesPreparedStatement(Object object) {
        return preparedStatementClass.isInstance(object);
    }

    @Override
    protected Object fetchConnection(Object statement) throws Exception {
        return getConnectionMethod.invoke(statement);
    }

    @Override
    protected String fetchUrl(Object connection) throws Exception {
        // Takes two reflective hops, connection to metadata to URL; a null metadata makes the
        // second invoke throw NullPointerException.
        Object databaseMetaData = getMetaDataMethod.invoke(connection);
        return (String) getUrlMethod.invoke(databaseMetaData);
    }
  }

  /**
   * Uses the java.sql types that this class itself links against; the fetch methods cast, so an
   * argument of the wrong type throws ClassCastException.
   */
  public static class DirectJdbcTypes extends JdbcTypes {

    @Override
    protected boolean matchesConnection(Object object) {
      return object instanceof Connection;
    }

    @Override
    protected boolean matchesStatement(Object object) {
      return object instanceof Statement;
    }

    @Override
    protected boolean matchesPreparedStatement(Object object) {
      return object instanceof PreparedStatement;
    }

    @Override
    protected Object fetchConnection(Object statement) throws Exception {
      return ((Statement) statement).getConnection();
    }

    @Override
    protected String fetchUrl(Object connection) throws Exception {
      return ((Connection) connection).getMetaData().getURL();
    }
  }
}
