package com.zendeno.agent;

import com.zendeno.agent.probe.concurrency.ConcurrencyProbe;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.triggers.OOMTrigger;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.actions.Util;
import com.zendeno.api.agent.HeapDumpOptions;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.api.agent.TrackingOptions;

import java.io.File;

/**
 * The agent's side of the profiling API ({@code Controller}) and of the {@code RemoteController}
 * MBean. Recordings that the Java side runs are switched through the agent's own calls; the data
 * that only the native agent holds (CPU and allocation data, thread, monitor and telemetry
 * recordings, snapshots) is handled by the native methods below.
 */
public class ControllerImpl {

    /**
     * Set by the native agent when its options disable the profiling API; {@code Controller} then
     * ignores all calls, while the MBean keeps working.
     */
    static boolean publicControllerDisabled;

    /**
     * Bookmark color 0 asks for the default color; real colors are opaque and never 0.
     */
    private static final int DEFAULT_BOOKMARK_COLOR = 0;

    /**
     * These natives reach state that only the native agent holds; the Java side keeps no copy.
     */
    private static native void clearCpuData0();

    private static native void clearAllocData0();

    private static native void setMethodStatsRecording0(boolean enabled);

    private static native void setMonitorRecording0(boolean enabled, int blockedThreshold, int waitingThreshold);

    private static native void setThreadProfiling0(boolean enabled);

    private static native void setVMTelemetryRecording0(boolean enabled);

    private static native void setCallTracer0(boolean enabled, int cap, boolean recordFiltered, boolean reset);

    private static native void addBookmark0(String description, int color, boolean dashed);

    private static native void triggerThreadDump0();

    private static native void saveSnapshot0(String fileName);

    private ControllerImpl() {
    }

    public static boolean isPublicControllerDisabled() {
        return publicControllerDisabled;
    }

    public static void startCPURecording(boolean reset) {
        startCPURecording(reset, null);
    }

    /**
     * @param trackingOptions the kinds of asynchronous execution to track, or null to keep the
     *                        current ones
     */
    public static void startCPURecording(boolean reset, TrackingOptions trackingOptions) {
        if (reset) {
            // Cleared before the recording starts, so that the new data is not mixed with the old.
            clearCpuData0();
        }
        // Tracking is set before the recording is switched on; null keeps the current tracking.
        ConcurrencyProbe.enableFromOptions(trackingOptions);
        Agent.setCpuRecording(true, true);
    }

    public static void stopCPURecording() {
        Agent.setCpuRecording(false, false);
    }

    public static void startAllocRecording(boolean reset) {
        startAllocRecording(reset, null);
    }

    public static void startAllocRecording(boolean reset, TrackingOptions trackingOptions) {
        if (reset) {
            clearAllocData0();
        }
        ConcurrencyProbe.enableFromOptions(trackingOptions);
        Agent.setAllocRecording(true, true);
    }

    public static void stopAllocRecording() {
        Agent.setAllocRecording(false, false);
    }

    /**
     * @param specialRecording probe specific flags, null if the probe has none (for JDBC: whether
     *                         connection leaks are recorded)
     */
    public static void startProbeRecording(String probeName, boolean events, boolean[] specialRecording) {
        // Stopping passes no special flags and no events.
        Agent.setProbeRecording(probeName, true, true, specialRecording, events);
    }

    public static void stopProbeRecording(String probeName) {
        Agent.setProbeRecording(probeName, false, false, null, false);
    }

    public static void startProbeTracking(String probeName, String[] descriptions, ProbeObjectType objectType, ProbeValueType valueType) {
        Agent.setProbeTracking(probeName, new TrackingInfo(descriptions, objectType, valueType), true, true);
    }

    public static void stopProbeTracking(String probeName, String[] descriptions, ProbeObjectType objectType, ProbeValueType valueType) {
        Agent.setProbeTracking(probeName, new TrackingInfo(descriptions, objectType, valueType), false, false);
    }

    public static void startMethodStatsRecording() {
        setMethodStatsRecording0(true);
    }

    public static void stopMethodStatsRecording() {
        setMethodStatsRecording0(false);
    }

    /**
     * Records monitor events with the thresholds that the native agent is configured with.
     */
    public static void startMonitorRecording() {
        // -1 makes the native agent use its configured thresholds.
        startMonitorRecording(-1, -1);
    }

    /**
     * @param blockedThreshold minimum blocking time in microseconds, -1 for the configured one
     * @param waitingThreshold minimum waiting time in microseconds, -1 for the configured one
     */
    public static void startMonitorRecording(int blockedThreshold, int waitingThreshold) {
        setMonitorRecording0(true, blockedThreshold, waitingThreshold);
    }

    public static void stopMonitorRecording() {
        // The thresholds mean nothing on stop and are passed as -1.
        setMonitorRecording0(false, -1, -1);
    }

    public static void startThreadProfiling() {
        setThreadProfiling0(true);
    }

    public static void stopThreadProfiling() {
        setThreadProfiling0(false);
    }

    public static void startVMTelemetryRecording() {
        setVMTelemetryRecording0(true);
    }

    public static void stopVMTelemetryRecording() {
        setVMTelemetryRecording0(false);
    }

    public static void startCallTracer(int cap, boolean recordFiltered, boolean reset) {
        setCallTracer0(true, cap, recordFiltered, reset);
    }

    public static void stopCallTracer() {
        // A cap of 0 and false flags: only the enabled flag counts when stopping.
        setCallTracer0(false, 0, false, false);
    }

    public static void addBookmark(String description) {
        Agent.addBookmark(description);
    }

    /**
     * @param color the opaque RGB value, or null for the default color
     */
    public static void addBookmark(String description, Integer color, boolean dashed) {
        // Null becomes 0, the default color; opaque colors have alpha 0xFF, e.g. black is
        // 0xFF000000, so they are never 0.
        addBookmark0(description, color == null ? DEFAULT_BOOKMARK_COLOR : color.intValue(), dashed);
    }

    public static void triggerThreadDump() {
        triggerThreadDump0();
    }

    /**
     * Writes an HPROF heap dump of the profiled JVM to a temporary file of the agent, from where
     * the next snapshot takes it.
     *
     * @return the file name, or null if no dump could be written
     */
    public static String triggerHeapDump(HeapDumpOptions options) {
        // Of the options only the full GC flag is used; null means no dump was written.
        return Agent.triggerHprofDump(null, false, options.isFullGc(), false);
    }

    /**
     * @param number whether a number is added to the file name, so that earlier snapshots are not
     *               overwritten
     */
    public static void saveSnapshot(File file, boolean number) {
        // The name gets the .jps extension and, with number set, a number so that an existing
        // snapshot is kept.
        saveSnapshot0(Util.getSnapshotFilename(file.getAbsolutePath(), ".jps", number));
    }

    /**
     * Saves a snapshot to the given file when the profiled JVM exits.
     */
    public static void saveSnapshotOnExit(final File file) {
        // A shutdown hook runs on normal exit, System.exit and termination signals, but not when
        // the process is killed outright.
        Runtime.getRuntime().addShutdownHook(new Thread("_zendeno_snapshot_on_exit") {
            public void run() {
                // No number: an earlier file of that name is overwritten.
                saveSnapshot(file, false);
            }
        });
    }

    /**
     * @throws IllegalArgumentException if no trigger has the group ID
     */
    public static void enableTriggerGroup(boolean enabled, String groupId) throws IllegalArgumentException {
        TriggerManager.setGroupEnabled(enabled, groupId);
    }

    public static void enableTriggers(boolean enabled) {
        TriggerManager.globalEnabled = enabled;
        // Called after the flag is set, so that it sees the new value.
        OOMTrigger.prepareHeapDump();
    }
}
