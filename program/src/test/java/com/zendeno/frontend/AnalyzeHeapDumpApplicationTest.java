package com.zendeno.frontend;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jpanalyze as its users run it, on the heap dump of a small JVM: each phase with its bar of stars, and the analysis
 * stored beside the file.
 */
class AnalyzeHeapDumpApplicationTest {
    @TempDir
    Path dir;

    /** Dumps its own heap to the file named by its argument. */
    public static class Dumping {
        public static void main(String[] args) throws Exception {
            // With live set to true only reachable objects are dumped.
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        }
    }

    /** The installation the GUI's programs read, and a home of their own. */
    static List<String> installation(Path dir) throws Exception {
        List<String> options = new ArrayList<String>(TargetJvm.installation(dir.resolve("install")));
        // A home in the temporary directory, so that the programs read and write their settings
        // there.
        options.add("-Duser.home=" + dir);
        return options;
    }

    /** A heap dump of a small JVM. */
    static File heapDump(Path dir, String name) throws Exception {
        File dump = dir.resolve(name).toFile();
        TargetJvm.Result result = TargetJvm.run(Collections.<String>emptyList(), "", Dumping.class, dump.getPath());
        // The child's standard error is the failure message, so its errors show when it fails.
        assertEquals(0, result.exitCode, result.err);
        return dump;
    }

    @Test
    void analyzesAHeapDumpAndStoresTheAnalysis() throws Exception {
        File dump = heapDump(dir, "small.hprof");
        TargetJvm.Result run = TargetJvm.run(installation(dir), "", AnalyzeHeapDumpApplication.class, dump.getPath());
        assertEquals(0, run.exitCode, run.err);
        // Each phase prints its name and then 50 stars, except storing; the phases must follow
        // each other in exactly this order.
        String stars = "*".repeat(50);
        assertTrue(run.out.contains("Analyzing " + dump + "\nScanning heap dump \n" + stars + "\nInitializing heap dump \n"
                + stars + "\nCalculating retained sizes \n" + stars + "\nStoring analysis \nDone.\n"), run.out);
        // The analysis is a directory named after the dump with .analysis appended.
        assertTrue(new File(dump.getPath() + ".analysis").isDirectory());
    }
}
