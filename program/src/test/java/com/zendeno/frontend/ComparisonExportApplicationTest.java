package com.zendeno.frontend;

import com.zendeno.attach.TargetJvm;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.ui.detail.ExportRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jpcompare from behind the licence check (no key validates): the comparison window that the program makes after the
 * check takes the snapshots, and a comparison of them, found by its name, is computed and exported.
 */
class ComparisonExportApplicationTest {
    @TempDir
    Path dir;

    /** jpcompare's export of its first job with what the program does after its licence check. */
    public static class BehindLicence extends ComparisonExportApplication {
        /**
         * Static, so that run sees the files that main parsed from its first argument.
         */
        private static List<File> snapshots;

        @Override
        protected void run() {
            try {
                // A one-element array lets the lambda on the event thread hand the window back;
                // invokeAndWait returns only after it is set.
                ComparisonFrontend[] frontend = new ComparisonFrontend[1];
                SwingUtilities.invokeAndWait(() -> frontend[0] = new ComparisonFrontend());
                FrontendApplication.getInstance().addWindow(frontend[0]);
                for (File snapshot : snapshots) {
                    frontend[0].addSnapshot(snapshot);
                }
                waitForEventQueue();
                // Only the first export job is run.
                ExportJob job = getExports().get(0);
                for (Comparison comparison : frontend[0].getComparisonPages().getComparisons()) {
                    // The comparison is chosen by the job's view name, here ProbeHotSpots.
                    if (comparison.getName().equals(job.getViewName())) {
                        comparison.getPageList().setActive(comparison);
                        comparison.load();
                        comparison.loadFiles(snapshots);
                        ExportRequest request = job.createExportRequest();
                        ComparisonResult result = exportComparison(comparison, job, request);
                        waitForEventQueue();
                        result.getExportPanel().loadSettings(job.getOptions(), request.getName());
                        waitForEventQueue();
                        System.out.println("exported " + result.getExportPanel().exportData(request));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The exit ends the JVM with 0 even though the comparison window and its event thread
            // are still there.
            System.exit(0);
        }

        public static void main(String[] args) {
            // The first argument holds both snapshot paths, separated by a comma.
            snapshots = Arrays.asList(new File(args[0].split(",")[0]), new File(args[0].split(",")[1]));
            runCommand(new BehindLicence(), args);
        }
    }

    @Test
    void comparesTwoSnapshotsAndExportsTheComparison() throws Exception {
        File first = AnalyzeHeapDumpApplicationTest.heapDump(dir, "first.hprof");
        File second = AnalyzeHeapDumpApplicationTest.heapDump(dir, "second.hprof");
        Path output = dir.resolve("hotspots.html");
        TargetJvm.Result run = TargetJvm.run(AnalyzeHeapDumpApplicationTest.installation(dir), "", BehindLicence.class,
                first + "," + second, "ProbeHotSpots", "-probeid=1", output.toString());
        assertEquals(0, run.exitCode, run.out + run.err);
        assertTrue(run.out.contains("exported " + output), run.out);
        assertTrue(Files.readString(output).contains("<h1>Probe hot spot comparison</h1>"), Files.readString(output));
    }

    /**
     * The snapshots of a list file stand in for the snapshot argument, with the options in the Ant task's order: the
     * job is read, and the licence check is reached.
     */
    @Test
    void takesTheSnapshotsOfAListFile() throws Exception {
        Path list = Files.writeString(dir.resolve("snapshots.txt"),
                AnalyzeHeapDumpApplicationTest.heapDump(dir, "first.hprof") + "\n\n" + AnalyzeHeapDumpApplicationTest.heapDump(dir, "second.hprof") + "\n");
        List<String> options = AnalyzeHeapDumpApplicationTest.installation(dir);
        options.add("-Dzendeno.dontrunsetup=true");
        TargetJvm.Result run = TargetJvm.run(options, "", ComparisonExportApplication.class, "-listFile=" + list,
                "-ignoreErrors=false", "-sortbytime=false", "ProbeHotSpots", "-probeid=1", dir.resolve("hotspots.html").toString());
        // No key validates, so reaching the check ends the program with 1 and this message, which
        // shows that the list and the options were accepted.
        assertTrue(run.err.contains("Your license key is invalid."), run.err);
        assertEquals(1, run.exitCode);
    }
}
