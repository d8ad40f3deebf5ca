package com.zendeno.api.agent.probe;

/**
 * The unit of a custom telemetry's values; PLAIN values are shown as bare numbers.
 */
public enum Unit {
    PLAIN
}
