package com.zendeno.api.agent.probe;

/**
 * The agent's side of a probe, handed to the probe's callbacks.
 */
public interface ProbeContext {
    /**
     * Whether the probe is currently being recorded.
     */
    boolean isRecording();
}
