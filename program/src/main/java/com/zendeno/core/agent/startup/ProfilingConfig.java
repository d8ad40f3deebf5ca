package com.zendeno.core.agent.startup;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings and options that the agent of a profiled JVM starts with.
 */
public class ProfilingConfig {
    private boolean cpuRecording;
    private boolean methodStatisticsRecording;
    private boolean callTracerRecording;
    private boolean allocRecording;
    private boolean monitorRecording;
    /**
     * The option strings start empty, not null, so a recording that is never configured still has
     * an option string.
     */
    private String cpuOptions = "";
    private String methodStatisticsOptions = "";
    private String advancedOptions = "";
    private int advancedFlags;
    /**
     * Starts as an empty list. setProbes stores the given list itself, so later changes to that
     * list show here.
     */
    private List<ProbeConfig> probes = new ArrayList<>();

    /**
     * A probe by its agent name, whether it records, and the flags of what it records (null for
     * the probe's defaults).
     */
    public static class ProbeConfig {
        private final String agentName;
        private final boolean recorded;
        /**
         * Null keeps the probe's defaults. The array is stored as given, without a copy.
         */
        private final boolean[] flags;

        public ProbeConfig(String agentName, boolean recorded, boolean[] flags) {
            this.agentName = agentName;
            this.recorded = recorded;
            this.flags = flags;
        }
    }

    public void setCpuRecording(boolean cpuRecording) {
        this.cpuRecording = cpuRecording;
    }

    public void setMethodStatisticsRecording(boolean methodStatisticsRecording) {
        this.methodStatisticsRecording = methodStatisticsRecording;
    }

    public void setCallTracerRecording(boolean callTracerRecording) {
        this.callTracerRecording = callTracerRecording;
    }

    public void setAllocRecording(boolean allocRecording) {
        this.allocRecording = allocRecording;
    }

    public void setMonitorRecording(boolean monitorRecording) {
        this.monitorRecording = monitorRecording;
    }

    public void setCpuOptions(String cpuOptions) {
        this.cpuOptions = cpuOptions;
    }

    public void setMethodStatisticsOptions(String methodStatisticsOptions) {
        this.methodStatisticsOptions = methodStatisticsOptions;
    }

    public void setAdvancedOptions(String advancedOptions) {
        this.advancedOptions = advancedOptions;
    }

    public void setAdvancedFlags(int advancedFlags) {
        this.advancedFlags = advancedFlags;
    }

    public void setProbes(List<ProbeConfig> probes) {
        this.probes = probes;
    }
}
