package com.zendeno.core.snapshot;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.attach.TargetJvm;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.session.SessionConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jpanalyze's work: a snapshot file is opened and analyzed the way the command does it, with the
 * progress of each phase reported, and the stored analysis lets the next opening skip the work.
 */
class SnapshotTest {
    /**
     * Static and shared: both tests write into the same directory, so their file names must
     * differ.
     */
    @TempDir
    static Path dir;
    private static File dump;

    public static class Holder {
        static final List<byte[]> arrays = new ArrayList<byte[]>();

        public static void main(String[] args) throws Exception {
            // The 500 arrays stay reachable through the static list, so the live dump has content
            // to scan.
            for (int i = 0; i < 500; i++) {
                arrays.add(new byte[64]);
            }
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        }
    }

    @BeforeAll
    static void dumpHeap() throws Exception {
        dump = dir.resolve("holder.hprof").toFile();
        TargetJvm.Result result = TargetJvm.run(Collections.<String>emptyList(), "", Holder.class, dump.getPath());
        assertEquals(0, result.exitCode, result.err);
    }

    /** The last progress value of each phase, in the order the phases came. */
    private static Map<ProgressType, Integer> analyze(File file, AnalysisOptions options) throws Exception {
        Map<ProgressType, Integer> phases = new LinkedHashMap<ProgressType, Integer>();
        // LinkedHashMap keeps a phase at the position of its first event while later events
        // overwrite its value; this yields both the phase order and the last value.
        Snapshot snapshot = Snapshot.open(file, 4, options, true, DeobfuscationMode.NONE, null, new SessionConfig(),
            (ProgressEvent event) -> phases.put(event.getType(), event.getValue()));
        snapshot.await();
        // Closes the analyzer before the next opening of the same dump and before the temp
        // directory is removed.
        snapshot.getAnalyzer().close();
        return phases;
    }

    @Test
    void analyzesWithProgressAndStoresTheAnalysisForTheNextOpening() throws Exception {
        AnalysisOptions withoutRetained = new AnalysisOptions();
        withoutRetained.setRetained(false);
        Map<ProgressType, Integer> phases = analyze(dump, withoutRetained);
        // With retained sizes off, no CALCULATING_RETAINED_SIZE phase is reported.
        assertEquals(List.of(ProgressType.SCANNING_HEAP_DUMP, ProgressType.INITIALIZING_HEAP_DUMP,
            ProgressType.STORING_ANALYSIS), new ArrayList<ProgressType>(phases.keySet()));
        // The threshold allows the last reported value to stay below 100.
        assertTrue(phases.get(ProgressType.SCANNING_HEAP_DUMP) >= 90, phases.toString());
        // The analysis is stored in a directory named after the dump plus ".analysis".
        assertTrue(new File(dump.getPath() + ".analysis", "main.dat").isFile());
        // the stored analysis is used when the options are the same
        assertEquals(Collections.emptyMap(), analyze(dump, withoutRetained));
        // other options analyze again, here with retained sizes
        AnalysisOptions withRetained = new AnalysisOptions();
        withRetained.setRetained(true);
        // The analysis stored without retained sizes doesn't cover these options, so the retained
        // phase runs.
        Map<ProgressType, Integer> retained = analyze(dump, withRetained);
        assertTrue(retained.get(ProgressType.CALCULATING_RETAINED_SIZE) >= 90, retained.toString());
    }

    @Test
    void aFileThatIsNoHeapDumpIsReported() throws Exception {
        File text = dir.resolve("notes.hprof").toFile();
        Files.write(text.toPath(), "not a heap dump at all, just text".getBytes());
        // The .hprof extension is not enough. The message must name the file.
        SnapshotException error = assertThrows(SnapshotException.class, () -> analyze(text, null));
        assertTrue(error.getMessage().contains("notes.hprof"), error.getMessage());
    }
}
