package com.zendeno.api.agent.mbean;

/**
 * MBean interface for the ZendeNo remote controller.  
 */
public interface RemoteControllerMBean {

    /**
     * Starts the CPU profiling.
     * @param reset whether previously recorded CPU data should be reset
     */
    void startCPURecording(boolean reset);

    /**
     * Stops the CPU profiling.
     */
    void stopCPURecording();

    /**
     * Starts the allocation profiling.
     * @param reset whether previously recorded allocation data should be reset
     */
    void startAllocRecording(boolean reset);

    /**
     * Stops the allocation profiling.
     */
    void stopAllocRecording();

    /**
     * Adds a bookmark.
     * @param description a user-readable description of the bookmark 
     */
    void addBookmark(String description);

    /**
     * Triggers a heap dump.
     * @param withFullGc whether a full garbage collection should be done before the heap dump
     * @param selectRecorded whether the recorded objects should be selected in the heap dump
     * @param primitiveData whether primitive data should be included in the heap dump
     * @param calculateRetainedSizes whether to calculate retained sizes in the heap dump
     */
    void triggerHeapDumpWithOptions(boolean withFullGc, boolean selectRecorded, boolean primitiveData, boolean calculateRetainedSizes);

    /**
     * Triggers a heap dump.
     */
    void triggerHeapDump();

    /**
     * Saves a snapshot with the given file name.
     */
    void saveSnapshot(String fileName);

    /**
     * Starts the collection of thread profiling data.
     */
    void startThreadProfiling();

    /**
     * Stops the collection of thread profiling data.
     */
    void stopThreadProfiling();

    /**
     * Starts the recording of the VM telemetries.
     */
    void startVMTelemetryRecording();

    /**
     * Stops the recording of the VM telemetries.
     */
    void stopVMTelemetryRecording();

    /**
     * Saves a snapshot with the given file name on exit.
     */
    void saveSnapshotOnExit(String fileName);

    /**
     * Starts or stops the recording of all triggers with the given group ID.
     * @param enabled whether all triggers of the group shall be started
     * @param groupID group ID of the triggers that shall be enabled/disabled
     */
    void enableTriggerGroup(boolean enabled, String groupID) throws IllegalArgumentException;

    /**
     * Enables or disables all triggers.
     * @param enabled If true, triggers are enabled, otherwise disabled.
     */
    void enableTriggers(boolean enabled);

    /**
     * Starts Method Statistics recording.
     */
    void startMethodStatsRecording();

    /**
     * Stops Method Statistics recording.
     */
    void stopMethodStatsRecording();

    /**
     * Starts the Monitor Recording.
     */
    void startMonitorRecording();

    /**
     * Starts the Monitor Recording.
     */
    void startMonitorRecording(int blockedThreshold, int waitingThreshold);

    /**
     * Stops the Monitor Recording.
     */
    void stopMonitorRecording();

    /**
     * Triggers a Thread Dump
     */
    void triggerThreadDump();

    /**
     * Start the recording of specified probes.
     * @param probeName For instance, builtin.ServletProbe
     * @param events whether events should be recorded
     * @param specialRecording probe specific recording option, such as connection leak detection for the JDBC probe
     */
    void startProbeRecording(String probeName, boolean events, boolean specialRecording);

    /**
     * Stop the recording of specified probes.
     * @param probeName For instance, builtin.ServletProbe
     */
    void stopProbeRecording(String probeName);

}
