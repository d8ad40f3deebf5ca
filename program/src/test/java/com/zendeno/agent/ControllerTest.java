package com.zendeno.agent;

import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.api.agent.Controller;
import com.zendeno.api.agent.mbean.RemoteController;
import com.zendeno.core.session.FileFormat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The profiling API as a profiled application calls it, and what the agent's Java side does with
 * it. The native agent is not loaded, so only calls that the Java side handles are made, except
 * where the public controller is disabled and nothing may reach the agent.
 */
class ControllerTest {

    /**
     * These are the heap dumps in the temp directory. Tests compare the sets before and after a
     * call, so dumps left there by earlier runs are not counted.
     */
    private static Set<File> heapDumps() {
        File[] files = TempDirectories.getTempDirectory().listFiles((dir, name) -> name.startsWith("jdm") && name.endsWith(".hprof"));
        return new HashSet<File>(Arrays.asList(files));
    }

    /**
     * publicControllerDisabled and the recordings are static, so each test's state would leak into
     * the next one. The flag is cleared first, because while it is set the stop calls below would
     * be ignored.
     */
    @AfterEach
    void stopRecordings() {
        ControllerImpl.publicControllerDisabled = false;
        Controller.stopCPURecording();
        Controller.stopAllocRecording();
        Controller.enableTriggers(true);
    }

    @Test
    void heapDumpIsWrittenAsHprofFile() throws Exception {
        Set<File> before = heapDumps();
        Controller.triggerHeapDump();
        Set<File> created = heapDumps();
        // Only files that did not exist before the call remain, so exactly one new dump is
        // expected.
        created.removeAll(before);
        assertEquals(1, created.size());
        File dump = created.iterator().next();
        try {
            assertEquals(FileFormat.HPROF, FileFormat.detect(dump));
        } finally {
            // Deleted even when the format check fails, so dumps don't pile up in the temp
            // directory.
            dump.delete();
        }
    }

    @Test
    void recordingsSwitchTheAgent() {
        Controller.startCPURecording(false);
        Controller.startAllocRecording(false);
        assertTrue(Agent.isCpuRecording());
        assertTrue(AllocationCallee.isAllocRecording());
        assertTrue(SplitDispatcher.isEnabled());

        // allocation recording still needs the call tree
        Controller.stopCPURecording();
        assertFalse(Agent.isCpuRecording());
        // The call tree keeps running after CPU recording stops, because allocation recording is
        // still on.
        assertTrue(Agent.isCallTreeRecording());

        Controller.stopAllocRecording();
        assertFalse(AllocationCallee.isAllocRecording());
        // Only when both recordings are off do the call tree and the split dispatcher stop.
        assertFalse(Agent.isCallTreeRecording());
        assertFalse(SplitDispatcher.isEnabled());

        Controller.enableTriggers(false);
        assertFalse(TriggerManager.globalEnabled);
    }

    @Test
    void disabledControllerIgnoresCallsButTheMBeanDoesNot() {
        ControllerImpl.publicControllerDisabled = true;
        Set<File> before = heapDumps();

        // each of these would reach the agent (and its native side) if the controller passed it on
        Controller.startCPURecording(true);
        Controller.startThreadProfiling();
        Controller.addBookmark("ignored");
        Controller.triggerHeapDump();
        Controller.saveSnapshot(new File("ignored.jps"));
        Controller.enableTriggers(false);

        assertFalse(Agent.isCpuRecording());
        // Still true, because the enableTriggers(false) above was ignored like the other calls.
        assertTrue(TriggerManager.globalEnabled);
        assertEquals(before, heapDumps());

        // The MBean does not check publicControllerDisabled, so this call reaches the agent.
        new RemoteController().startCPURecording(false);
        assertTrue(Agent.isCpuRecording());
    }
}
