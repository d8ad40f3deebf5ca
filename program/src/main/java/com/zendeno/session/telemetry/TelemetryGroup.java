package com.zendeno.session.telemetry;

import java.util.List;

/**
 * A group of telemetry series that the agent samples together, as the session sends them.
 */
public interface TelemetryGroup extends TelemetryElement {
    /**
     * The series in the order they are sampled and shown.
     */
    List<? extends TelemetryEntry> getEntries();
}
