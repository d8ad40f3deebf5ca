package com.zendeno.core.model;

/**
 * Where the probe views take the recorded call trees of the probes from, by probe id; null for a
 * probe without a call tree.
 */
public interface ProbeDataSource {

    /**
     * Callers must handle a null result for a probe without a call tree.
     */
    CallTreeNode getCallTree(int probeId);
}
