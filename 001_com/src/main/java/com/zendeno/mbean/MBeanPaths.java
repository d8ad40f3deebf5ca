package com.zendeno.mbean;

/**
 * Attribute paths of MBean telemetries: the attribute's name, then the names of the items inside
 * its value (composite data keys and the like), separated by '/' as the agent splits them.
 */
public class MBeanPaths {
    public static final char SEPARATOR = '/';

    /**
     * The default caption of a telemetry line for an attribute path: the path's elements separated
     * by spaces, e.g. "HeapMemoryUsage used" for "HeapMemoryUsage/used". Null stays null.
     */
    public static String toCaption(String attributePath) {
        if (attributePath == null) {
            return null;
        }
        return attributePath.trim().replace(SEPARATOR, ' ');
    }
}
