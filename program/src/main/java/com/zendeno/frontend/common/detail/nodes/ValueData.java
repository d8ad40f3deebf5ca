package com.zendeno.frontend.common.detail.nodes;

import com.zendeno.agent.probe.ProbeDescriptor;

/**
 * The data of a call tree node that stands for a recorded value rather than a method (a probe's
 * payload, a split by a value): the node is labelled with the value the probe descriptor holds.
 */
public interface ValueData {
    /**
     * The descriptor holds the value the node is labelled with.
     */
    ProbeDescriptor getProbe();
}
