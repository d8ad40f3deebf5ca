package com.zendeno.session.telemetry;

/**
 * A custom telemetry of a session, or one of its lines, as the telemetry views select them.
 */
public interface TelemetryElement {
    /**
     * The name shown when a telemetry view selects this item.
     */
    String getName();
}
