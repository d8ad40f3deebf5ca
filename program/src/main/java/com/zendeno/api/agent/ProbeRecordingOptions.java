package com.zendeno.api.agent;

/**
 * Options for {@link Controller#startProbeRecording(String, ProbeRecordingOptions)}: whether single
 * events are recorded and, for the JDBC probe only, whether connection leaks are recorded.
 */
public class ProbeRecordingOptions {
    public static final ProbeRecordingOptions NONE = new ProbeRecordingOptions(false, false);
    /**
     * Starting points only; the methods below return new objects, so these constants never change.
     */
    public static final ProbeRecordingOptions EVENTS = new ProbeRecordingOptions(true, false);

    private final boolean events;
    private final boolean connectionLeaks;

    /**
     * Private, so options come only from NONE, EVENTS and the copying methods.
     */
    private ProbeRecordingOptions(boolean events, boolean connectionLeaks) {
        this.events = events;
        this.connectionLeaks = connectionLeaks;
    }

    public ProbeRecordingOptions events(boolean events) {
        return new ProbeRecordingOptions(events, connectionLeaks);
    }

    public ProbeRecordingOptions connectionLeaks(boolean connectionLeaks) {
        return new ProbeRecordingOptions(events, connectionLeaks);
    }

    public boolean isEvents() {
        return events;
    }

    public boolean isConnectionLeaks() {
        return connectionLeaks;
    }
}
