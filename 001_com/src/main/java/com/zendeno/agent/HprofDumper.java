package com.zendeno.agent;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Writes HPROF heap dumps through the HotSpot diagnostic MXBean of this JVM.
 */
public class HprofDumper {
    private static final HprofDumper INSTANCE = new HprofDumper();

    private HotSpotDiagnosticMXBean bean;

    private HprofDumper() {
        try {
            bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
        } catch (Throwable t) {
            // not a HotSpot VM
        }
    }

    public static HprofDumper getInstance() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        return bean != null;
    }

    /**
     * @param liveOnly whether only live objects are dumped, which needs a full GC first
     */
    public void dump(String fileName, boolean liveOnly) throws Exception {
        // The MXBean writes only to files named *.hprof, so other names are written under a
        // temporary name and renamed.
        if (fileName.endsWith(".hprof")) {
            bean.dumpHeap(fileName, liveOnly);
        } else {
            File target = new File(fileName);
            File temp = new File(fileName + ".hprof");
            temp.delete();
            bean.dumpHeap(temp.getPath(), liveOnly);
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("Could not rename " + temp + " to " + target);
            }
        }
    }
}
