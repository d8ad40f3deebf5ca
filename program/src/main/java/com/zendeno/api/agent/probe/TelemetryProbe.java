package com.zendeno.api.agent.probe;

/**
 * A probe that fills its own telemetry values each time the agent samples its telemetries.
 */
public interface TelemetryProbe extends Probe {
    /**
     * @param data one slot for each telemetry that the probe's metadata declares
     */
    void fillTelemetryData(ProbeContext context, int[] data);
}
