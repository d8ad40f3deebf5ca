package com.zendeno.api.agent.probe;

/**
 * Supplies custom probes; the agent instantiates the class named by the system property
 * zendeno.probeProvider through its public no-argument constructor.
 */
public interface ProbeProvider {
    Probe[] getProbes();
}
