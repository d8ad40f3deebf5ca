package com.zendeno.core.model.telemetry;

/**
 * The data model of a telemetry tab.
 */
public interface TelemetryModel {
}
