package com.zendeno.agent;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Writes HPROF heap dumps through the HotSpot diagnostic MXBean of this JVM.
 */
public class HprofDumper {
    /**
     * The MXBean is looked up once, when the class is initialized.
     */
    private static final HprofDumper INSTANCE = new HprofDumper();

    private HotSpotDiagnosticMXBean bean;

    private HprofDumper() {
        try {
            // Throwable also catches a missing com.sun.management class; bean then stays null and
            // isAvailable gives false.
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
     * Has the JVM write a heap dump to the file when its heap runs out (null: none), with its own
     * writer, which needs no Java heap; the JVM does it once, before it throws its first
     * OutOfMemoryError.
     * @return whether the JVM takes it
     */
    public boolean dumpOnOutOfMemory(String fileName) {
        try {
            if (fileName != null) {
                // The path is set before the flag is turned on, so that a dump never goes to an
                // old path.
                bean.setVMOption("HeapDumpPath", fileName);
            }
            // The VM option takes the strings "true" and "false".
            bean.setVMOption("HeapDumpOnOutOfMemoryError", String.valueOf(fileName != null));
            return true;
        } catch (Throwable t) {
            // not a HotSpot VM
            return false;
        }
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
            // E.g. heap.bin is written as heap.bin.hprof and then renamed to heap.bin.
            File temp = new File(fileName + ".hprof");
            // dumpHeap fails if the file exists, so a leftover temporary file is removed first.
            temp.delete();
            bean.dumpHeap(temp.getPath(), liveOnly);
            // If the rename fails, the dump stays under the temporary name.
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("Could not rename " + temp + " to " + target);
            }
        }
    }
}
