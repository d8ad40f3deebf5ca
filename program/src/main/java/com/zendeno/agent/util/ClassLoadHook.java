package com.zendeno.agent.util;

import com.zendeno.agent.mbean.MBeanRegistrar;

import javax.management.MBeanServerFactory;

/**
 * Starts the parts of the agent's Java side that must wait until the JVM runs application code.
 * When the agent is loaded with the JVM, the RemoteController MBean is registered from a thread of
 * its own once an MBean server exists (the application's own JMX setup, or the management agent
 * that a JMX client starts), because creating the platform MBean server during the JVM's start
 * would preempt the application's own JMX setup; when the agent is attached, the agent registers it
 * directly.
 */
public class ClassLoadHook {

    /** How often the registration thread looks for an MBean server, in milliseconds. */
    private static final int POLL_INTERVAL = 200;

    private ClassLoadHook() {
    }

    public static void init(boolean attachMode) {
        // In attach mode nothing happens here, because the agent registers the MBean itself.
        if (!attachMode) {
            Thread thread = new Thread("_zendeno_mbean_registration") {
                public void run() {
                    try {
                        // Polls every POLL_INTERVAL milliseconds until some MBean server has been
                        // created through MBeanServerFactory; there is no timeout.
                        while (MBeanServerFactory.findMBeanServer(null).isEmpty()) {
                            Thread.sleep(POLL_INTERVAL);
                        }
                        MBeanRegistrar.register();
                    } catch (Throwable t) {
                        // Throwable is caught so that a failed registration is only printed.
                        System.err.println("ZendeNo> Could not register the RemoteController MBean: " + t);
                    }
                }
            };
            // Daemon, so that a JVM whose application never creates an MBean server can still
            // exit.
            thread.setDaemon(true);
            thread.start();
        }
    }
}
