package com.zendeno.agent.mbean;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import java.util.List;

/**
 * Finds MBeans among the MBean servers that exist in the profiled JVM. Only servers that were
 * created already are searched: the agent never creates the platform MBean server for this.
 */
public class MBeanServerLocator {

    private MBeanServerLocator() {
    }

    /**
     * @return the first server that registers the name, or null
     */
    public static MBeanServer findServer(ObjectName name) {
        for (MBeanServer server : servers()) {
            if (server.isRegistered(name)) {
                return server;
            }
        }
        return null;
    }

    public static boolean hasServers() {
        return !servers().isEmpty();
    }

    private static List<MBeanServer> servers() {
        return MBeanServerFactory.findMBeanServer(null);
    }
}
