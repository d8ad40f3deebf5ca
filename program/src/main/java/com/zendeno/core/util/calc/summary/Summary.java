package com.zendeno.core.util.calc.summary;

/**
 * Summary of the samples of a telemetry from which a row's value is computed.
 */
public interface Summary {
}
