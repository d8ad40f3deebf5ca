package com.zendeno.core.protocol.requests;

/**
 * What the monitor usage statistics are grouped by.
 */
public enum MonitorStatisticsType {
    /**
     * Requests send the ordinal, so the order of these constants is part of the wire format.
     */
    MONITORS("Monitors"),
    THREADS("Threads"),
    MONITOR_CLASSES("Monitor classes");

    private final String displayName;

    MonitorStatisticsType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
