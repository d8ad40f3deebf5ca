package com.zendeno.core.model.telemetry;

/**
 * The data model of a custom telemetry's tab.
 */
public interface CustomTelemetryModel extends TelemetryModel {
}
