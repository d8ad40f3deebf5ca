/*
 * Lists built-in probe kinds, each with a display label, a distinct negative code and a class name
 * under builtin; codes do not follow declaration order, so use getCode rather than ordinal.
 */
package com.zendeno.agent;

/**
 * Built-in probe types with their display label, numeric code and implementation class name.
 */
public enum ProbeType {
  JDBC("JDBC", -1, "builtin.JdbcProbe"),

  PERSISTENCE("JPA/Hibernate", -14, "builtin.PersistenceProbe"),

  MONGO_DB("MongoDB", -35, "builtin.MongoDbProbe"),

  CASSANDRA("Cassandra", -36, "builtin.CassandraProbe"),

  HBASE("HBase", -37, "builtin.HbaseProbe"),

  SERVLET("Servlets", -4, "builtin.ServletProbe"),

  JNDI("JNDI", -3, "builtin.JndiProbe"),

  JMS("JMS", -2, "builtin.JmsProbe"),

  RMI("RMI", -32, "builtin.RmiProbe"),

  WS("Web Services", -33, "builtin.WsProbe"),

  CLASS_LOADER("Class Loaders", -5, "builtin.ClassLoaderProbe"),

  EXCEPTIONS("Exceptions", -19, "builtin.ExceptionProbe"),

  SOCKET("Sockets", -11, "builtin.SocketProbe"),

  FILE("Files", -10, "builtin.FileProbe"),

  PROCESS("Processes", -12, "builtin.ProcessProbe");

  private String label;
  private int code;
  private String className;

  private ProbeType(String label, int code, String className) {
    this.label = label;
    this.code = code;
    this.className = className;
  }

  public String getLabel() {
    return label;
  }

  public int getCode() {
    return code;
  }

  public String getClassName() {
    return className;
  }

  /**
   * Returns the label, so printing MONGO_DB shows MongoDB; valueOf still expects the constant
   * name, not the label.
   */
  public String toString() {
    return label;
  }
}
