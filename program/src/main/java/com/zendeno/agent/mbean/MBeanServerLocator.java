package com.zendeno.agent.mbean;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    /**
     * @return the names of the MBeans that the servers register
     */
    public static Set<ObjectName> findNames() {
        Set<ObjectName> names = new HashSet<ObjectName>();
        for (MBeanServer server : servers()) {
            // queryNames(null, null) returns every name of the server; a name registered in two
            // servers is kept once in the set.
            names.addAll(server.queryNames(null, null));
        }
        return names;
    }

    public static boolean hasServers() {
        return !servers().isEmpty();
    }

    private static List<MBeanServer> servers() {
        // findMBeanServer(null) lists the servers created through MBeanServerFactory, including
        // the platform server once it exists, and creates none.
        return MBeanServerFactory.findMBeanServer(null);
    }
}
