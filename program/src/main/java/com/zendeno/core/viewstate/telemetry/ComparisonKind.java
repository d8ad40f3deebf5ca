package com.zendeno.core.viewstate.telemetry;

import com.zendeno.core.session.ProfilerContext;

/**
 * The kinds of telemetry views that can be compared and whose state is stored. The telemetry
 * view stores the state of its views by ordinal, in the order of its tabs.
 */
public enum ComparisonKind {
    /**
     * The order follows the telemetry view's tabs, and stored states are found by ordinal. Adding
     * or moving a constant changes which stored state belongs to which kind.
     */
    HEAP_USAGE("Memory"),
    OBJECT_STATISTICS("Objects"),
    RECORDED_THROUGHPUT("Recorded throughput"),
    GC_ACTIVITY("GC activity"),
    CLASS_STATISTICS("Classes"),
    THREAD_STATISTICS("Threads"),
    CPU_LOAD("CPU load"),
    PROBE_TELEMETRY("Probe telemetries"),
    PROBE_TRACKER("Probe tracker");

    private final String displayName;

    ComparisonKind(String displayName) {
        this.displayName = displayName;
    }

    /** The query of the session's built-in view of this kind. */
    public TelemetryQuery forSession(ProfilerContext session) {
        return TelemetryQuery.ofKind(session, this);
    }

    @Override
    public String toString() {
        // The display name is also the title, and so the key, of the built-in view's query made by
        // ofKind.
        return displayName;
    }
}
