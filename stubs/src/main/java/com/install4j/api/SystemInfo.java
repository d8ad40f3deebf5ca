// Stand-in for the installer runtime's SystemInfo: the physical memory of this machine.
package com.install4j.api;

import java.lang.management.ManagementFactory;

public class SystemInfo {
    public static long getPhysicalMemory() {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
    }
}
