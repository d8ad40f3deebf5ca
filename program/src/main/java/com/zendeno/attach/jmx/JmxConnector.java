package com.zendeno.attach.jmx;

import javax.management.MBeanServerConnection;

/**
 * An open connection to the MBean server of a JVM.
 */
public interface JmxConnector {
    MBeanServerConnection getConnection();

    /**
     * Closes the connection; its listener hears of it.
     */
    void close();
}
