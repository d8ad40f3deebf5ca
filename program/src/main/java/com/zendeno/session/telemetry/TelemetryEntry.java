package com.zendeno.session.telemetry;

/**
 * A series of a telemetry group.
 */
public interface TelemetryEntry extends TelemetryElement {
}
