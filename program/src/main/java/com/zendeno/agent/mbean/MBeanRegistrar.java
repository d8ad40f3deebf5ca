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
     * Registers the MBean unless it is registered already. An application's MBean server builder
     * (javax.management.builder.initial) is loaded through the context class loader, which the JVM's
     * attach thread has none of: the system class loader stands in for the call.
     */
    public static synchronized void register() throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader contextLoader = thread.getContextClassLoader();
        // Only a missing loader is replaced; an existing context loader is used as it is.
        if (contextLoader == null) {
            thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
        }
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(OBJECT_NAME);
            // Checked so that a second call does not fail with InstanceAlreadyExistsException;
            // synchronized so that two callers cannot both pass the check.
            if (!server.isRegistered(name)) {
                server.registerMBean(new RemoteController(), name);
            }
        } finally {
            // Restores the loader that was there before, null included, so the calling thread is
            // left as it was found.
            thread.setContextClassLoader(contextLoader);
        }
    }
}
