package com.zendeno.api.platform.structures;

/**
 *
 * Representation of an invocation sequence.
 *
 */
public interface Payload {
    /**
     * JDBC payload type.
     */
    public static final int PAYLOAD_TYPE_JDBC = -1;
    /**
     * JMS payload type.
     */
    public static final int PAYLOAD_TYPE_JMS = -2;
    /**
     * JNDI payload type.
     */
    public static final int PAYLOAD_TYPE_JNDI = -3;
    /**
     * Servlet payload type.
     */
    public static final int PAYLOAD_TYPE_SERVLET = -4;
    /**
     * Name of JDBC payload descriptor.
     */
    public static final String PAYLOAD_NAME_JDBC = "builtin.JdbcProbe";
    /**
     * Name of JMS payload descriptor.
     */
    public static final String PAYLOAD_NAME_JMS = "builtin.JmsProbe";
    /**
     * Name of JNDI payload descriptor.
     */
    public static final String PAYLOAD_NAME_JNDI = "builtin.JndiProbe";
    /**
     * Name of servlet payload descriptor.
     */
    public static final String PAYLOAD_NAME_SERVLET = "builtin.ServletProbe";
    /**
     * Name of exception payload descriptor.
     */
    public static final String PAYLOAD_NAME_EXCEPTION = "builtin.ExceptionProbe";

    /**
     * Returns the type of this call trace.
     */
    int getType();

    /**
     * Returns the descriptive name for this call trace.
     */
    String getDescription();

    /**
     * Returns the number of calls aggregated by this node
     */
    int getCount();

    /**
     * Time spent runnable for the calls in this node, in microseconds as the name states.
     */
    public long getRunnableMicro();

    /**
     * Time spent waiting, in microseconds.
     */
    public long getWaitingMicro();

    /**
     * Time spent blocked, in microseconds.
     */
    public long getBlockedMicro();

    /**
     * Time spent in network I/O, in microseconds.
     */
    public long getNetioMicro();

    /**
     * Returns the timestamp that corresponds to this call trace
     */
    public long getTimeStampMicro();

}
