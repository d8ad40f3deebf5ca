package com.zendeno.agent.probe;

/**
 * Where payloads that are read find their descriptors by ID: the connection to a profiled JVM or a
 * loaded snapshot.
 */
public interface ProbeBase {
    /**
     * @return the descriptor, or null if the ID is unknown
     */
    ProbeDescriptor getProbeDescriptor(int id);
}
