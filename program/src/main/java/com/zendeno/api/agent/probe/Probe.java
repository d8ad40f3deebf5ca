package com.zendeno.api.agent.probe;

/**
 * A probe: records events and telemetries for the calls that it intercepts. Custom probes are
 * handed to the agent by a {@link ProbeProvider}.
 */
public interface Probe {
    /**
     * Describes the probe: its name, and whether it records payloads, events and telemetries.
     */
    ProbeMetaData getMetaData();
}
