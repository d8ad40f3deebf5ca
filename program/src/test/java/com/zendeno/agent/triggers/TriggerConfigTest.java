package com.zendeno.agent.triggers;

import com.zendeno.agent.ProfiledJvm;
import com.zendeno.attach.TargetJvm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The triggers of a session's configuration, which the agent reads from its config file in a profiled JVM of their
 * own.
 */
class TriggerConfigTest {

    /**
     * Puts the triggers into a single session with id 1, with nothing else in the config.
     */
    private static String session(String triggers) {
        return "<config><sessions><session id=\"1\"><triggers>" + triggers + "</triggers></session></sessions></config>";
    }

    /**
     * A trigger element for event, whose extra attributes must start with a space, with one action
     * that writes an HPROF dump to file.
     */
    private static String heapDumpTrigger(String event, String attributes, File file) {
        return "<" + event + attributes + "><actions><hprofHeapdump file=\"" + file + "\"/></actions></" + event + ">";
    }

    @Test
    void triggersRunTheirHeapDumps(@TempDir Path dir) throws Exception {
        File start = new File(dir.toFile(), "start.hprof");
        File threshold = new File(dir.toFile(), "threshold.hprof");
        File notReached = new File(dir.toFile(), "notReached.hprof");
        File stop = new File(dir.toFile(), "stop.hprof");
        // Any running JVM has more than 1 thread, so the first threadCount fires. The below one
        // never does while threads run, and gcPause is no known event.
        String config = session(heapDumpTrigger("jvmStart", "", start)
                + heapDumpTrigger("threadCount", " threshold=\"1\"", threshold)
                + heapDumpTrigger("threadCount", " threshold=\"1\" below=\"true\"", notReached)
                + "<gcPause threshold=\"1\"/>"
                + heapDumpTrigger("jvmStop", "", stop));

        // the sampler checks the thresholds once a second
        TargetJvm.Result result = TargetJvm.run(ProfiledJvm.options(dir, config), "", ProfiledJvm.class, "2500");

        assertEquals(0, result.exitCode, result.err);
        assertEquals("JAVA PROFILE", ProfiledJvm.header(start));
        assertEquals("JAVA PROFILE", ProfiledJvm.header(threshold));
        assertEquals("JAVA PROFILE", ProfiledJvm.header(stop));
        assertFalse(notReached.exists());
        // The unknown event is reported and skipped, while the other triggers still run.
        assertTrue(result.err.contains("ZendeNo> unknown trigger event gcPause"), result.err);
    }

    /** A program that fills its heap and keeps it full, once the agent has read its triggers. */
    public static class FullHeap {
        public static void main(String[] args) throws Exception {
            Thread.sleep(1500);
            List<long[]> kept = new ArrayList<long[]>();
            while (true) {
                kept.add(new long[100000]);
            }
        }
    }

    @Test
    void fullHeapEndsTheProgramAndTheOomTriggerDumpsIt(@TempDir Path dir) throws Exception {
        File dump = new File(dir.toFile(), "oom.hprof");
        List<String> options = new ArrayList<String>(ProfiledJvm.options(dir, session(heapDumpTrigger("oom", "", dump))));
        // A small heap, so the loop runs out of memory within seconds.
        options.add("-Xmx64m");
        long start = System.currentTimeMillis();

        TargetJvm.Result result = TargetJvm.run(options, "", FullHeap.class);

        // The OutOfMemoryError must end the JVM in under 20 seconds, with the dump already
        // written.
        assertTrue(System.currentTimeMillis() - start < 20000, result.err);
        // Exit code 1 comes from the error thrown out of main.
        assertEquals(1, result.exitCode, result.err);
        assertTrue(result.err.contains("java.lang.OutOfMemoryError"), result.err);
        assertEquals("JAVA PROFILE", ProfiledJvm.header(dump));
    }

    @Test
    void malformedConfigIsReported(@TempDir Path dir) throws Exception {
        // The config breaks off after <sessions>. The agent warns, and the program still ends with
        // exit code 0.
        TargetJvm.Result result = TargetJvm.run(ProfiledJvm.options(dir, "<config><sessions>"), "", ProfiledJvm.class, "1000");

        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.err.contains("ZendeNo> Warning: Invalid XML"), result.err);
        assertTrue(result.err.contains("ZendeNo> Please open and save the config file with ZendeNo's UI"), result.err);
    }
}
