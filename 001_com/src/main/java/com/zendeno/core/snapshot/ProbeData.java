package com.zendeno.core.snapshot;

import com.zendeno.agent.probe.ProbeDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The probes that a session has data of, as the agent or the snapshot described them.
 */
public class ProbeData {
    private final List<ProbeDescriptor> probes;

    public ProbeData(Collection<ProbeDescriptor> probes) {
        this.probes = new ArrayList<ProbeDescriptor>(probes);
    }

    public List<ProbeDescriptor> getProbes() {
        return probes;
    }

    public boolean isEmpty() {
        return probes.isEmpty();
    }
}
