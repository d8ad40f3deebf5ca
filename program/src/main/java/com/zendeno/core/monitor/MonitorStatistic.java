package com.zendeno.core.monitor;

/**
 * How often and how long threads blocked on and waited for one monitor, durations in
 * microseconds (as the contention columns show them).
 */
public class MonitorStatistic {
    private final String monitorName;
    private final long blockCount;
    private final long blockDuration;
    private final long waitCount;
    private final long waitDuration;

    /**
     * Immutable; durations are in microseconds. An average divides by the count, e.g. 3 blocks
     * over 900 µs give 300 µs, so guard against a count of 0.
     */
    public MonitorStatistic(String monitorName, long blockCount, long blockDuration, long waitCount, long waitDuration) {
        this.monitorName = monitorName;
        this.blockCount = blockCount;
        this.blockDuration = blockDuration;
        this.waitCount = waitCount;
        this.waitDuration = waitDuration;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public long getBlockCount() {
        return blockCount;
    }

    public long getBlockDuration() {
        return blockDuration;
    }

    public long getWaitCount() {
        return waitCount;
    }

    public long getWaitDuration() {
        return waitDuration;
    }
}
