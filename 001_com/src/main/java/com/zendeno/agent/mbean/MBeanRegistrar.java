package com.zendeno.agent.mbean;

import com.zendeno.api.agent.mbean.RemoteController;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.lang.management.ManagementFactory;

/**
 * Registers the agent's {@link RemoteController} MBean on the platform MBean server, through which
 * JMX clients control the profiling.
 */
public class MBeanRegistrar {
    public static final String OBJECT_NAME = "com.zendeno.api.agent.mbean:type=RemoteController";

    private MBeanRegistrar() {
    }

    /**
     * Registers the MBean unless it is registered already.
     */
    public static synchronized void register() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(OBJECT_NAME);
        if (!server.isRegistered(name)) {
            server.registerMBean(new RemoteController(), name);
        }
    }
}
