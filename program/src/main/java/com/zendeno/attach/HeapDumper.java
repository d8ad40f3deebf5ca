/*
 * Writes an HPROF heap dump of an attached HotSpot JVM to a file. dumpHeap rejects connections
 * that are not HotSpot, issues the dump with "-all" to include every object or "-live" to keep
 * only reachable ones, drains the reply and then detaches. main is a child-process entry point
 * that takes the target id, the dump path and a boolean string, and exits with 0 on success or
 * with 1 after printing the stack trace.
 */
package com.zendeno.attach;

import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.IOException;
import java.io.InputStream;

import sun.tools.attach.HotSpotVirtualMachine;

public class HeapDumper {
    public static void dumpHeap(VirtualMachine vm, String dumpFile, boolean allObjects)
            throws IOException, AttachNotSupportedException {
        if (!(vm instanceof HotSpotVirtualMachine)) {
            throw new AttachNotSupportedException("The VM is not a hot spot VM which is required for saving HPROF dumps");
        }
        String option = allObjects ? "-all" : "-live";
        HotSpotVirtualMachine hsvm = (HotSpotVirtualMachine) vm;
        InputStream in = hsvm.dumpHeap(dumpFile, option);
        copyStream(vm, in);
        vm.detach();
    }

    /**
     * Reads the reply to its end in 256-byte chunks, stopping when read returns -1 or 0. Each
     * chunk is echoed to standard error only when the system property zendeno.debugHprofDump is
     * true.
     */
    private static void copyStream(VirtualMachine vm, InputStream in) throws IOException {
        byte[] buffer = new byte[256];
        int read;
        do {
            read = in.read(buffer);
            if (read > 0) {
                String s = new String(buffer, 0, read, "UTF-8");
                if (Boolean.getBoolean("zendeno.debugHprofDump")) {
                    System.err.print(s);
                }
            }
        } while (read > 0);
        in.close();
    }

    public static void main(String[] args) {
        try {
            VirtualMachine virtualMachine = VirtualMachine.attach(args[0]);
            // Boolean.parseBoolean returns true only for "true", ignoring case, so any other third
            // argument dumps live objects only.
            dumpHeap(virtualMachine, args[1], Boolean.parseBoolean(args[2]));
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
