package com.zendeno.core.calltree;

import com.zendeno.agent.probe.ProbeDescriptor;

/**
 * A hot spot of a probe: its descriptor, the number of events, their total time and value,
 * and the backtraces that lead to it (null when none came back).
 */
public class ProbeHotSpot {
    private final ProbeDescriptor descriptor;
    private final int count;
    private final long totalTime;
    private final long value;
    /**
     * Null when no backtraces came back, so check before use.
     */
    private final HotSpotBacktraces backtraces;

    public ProbeHotSpot(ProbeDescriptor descriptor, int count, long totalTime, long value, HotSpotBacktraces backtraces) {
        this.descriptor = descriptor;
        this.count = count;
        this.totalTime = totalTime;
        this.value = value;
        this.backtraces = backtraces;
    }

    public ProbeDescriptor getDescriptor() {
        return descriptor;
    }

    public int getCount() {
        return count;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getValue() {
        return value;
    }

    public HotSpotBacktraces getBacktraces() {
        return backtraces;
    }
}
