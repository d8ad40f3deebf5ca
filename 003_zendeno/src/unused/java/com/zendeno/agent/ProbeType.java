/*
 * Fixed catalogue of probe kinds, each constant pairing a display label, an integer code and a
 * class name string given at construction; the getters return these three values unchanged, and
 * toString yields the label, so printing a constant shows text such as "JPA/Hibernate" instead of
 * the constant name.
 */
package com.zendeno.agent;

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
    /**
     * The codes are not in declaration order and are not derived from ordinal(), so a lookup by
     * code has to compare getCode() instead of indexing values().
     */
    PROCESS("Processes", -12, "builtin.ProcessProbe");

    private String label;
    private int code;
    private String className;

    ProbeType(String label, int code, String className) {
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
    
    public String toString() {
        return label;
    }

}
