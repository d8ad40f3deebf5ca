package com.zendeno.agent;

/**
 * Whether the probes' intercepted calls are recorded; the agent switches this on at VM start.
 */
public class ProbeCallee {
    /**
     * Volatile so that the switch made at VM start is seen at once by every thread that runs a
     * probe.
     */
    private static volatile boolean probeRecording = false;

    private ProbeCallee() {
    }

    public static void setProbeRecording(boolean enabled) {
        probeRecording = enabled;
    }

    public static boolean isProbeRecording() {
        return probeRecording;
    }
}
