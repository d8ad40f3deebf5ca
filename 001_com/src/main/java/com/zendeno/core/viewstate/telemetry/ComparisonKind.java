package com.zendeno.core.viewstate.telemetry;

/**
 * The kinds of telemetry views that can be compared and whose state is stored. The telemetry
 * view stores the state of its views by ordinal, in the order of its tabs.
 */
public enum ComparisonKind {
    OBJECT_STATISTICS("Objects"),
    RECORDED_THROUGHPUT("Recorded throughput"),
    CLASS_STATISTICS("Classes"),
    THREAD_STATISTICS("Threads"),
    CPU_LOAD("CPU load"),
    PROBE_TELEMETRY("Probe telemetries"),
    PROBE_TRACKER("Probe tracker");

    private final String displayName;

    ComparisonKind(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
