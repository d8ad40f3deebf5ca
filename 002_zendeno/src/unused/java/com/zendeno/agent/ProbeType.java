/*
 * Lists the built-in probes, each pairing a display label, an integer code and a probe class name
 * starting with "builtin.". toString yields the label, so a constant shown as text reads as that
 * label. The codes are all negative and do not follow declaration order, so ordinal() cannot stand
 * in for getCode().
 */
package com.zendeno.agent;

public enum ProbeType {


    // Builtin probes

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
    PROCESS("Processes", -12, "builtin.ProcessProbe"),

    ;

    private String label;
    private int code;
    private String probeClass;

    ProbeType(String label, int code, String probeClass) {
        this.label = label;
        this.code = code;
        this.probeClass = probeClass;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public String getProbeClass() {
        return probeClass;
    }

    public String toString() {
        return label;
    }
}
