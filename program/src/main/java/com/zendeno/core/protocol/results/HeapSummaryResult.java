package com.zendeno.core.protocol.results;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The summary of the heap that the heap walker's current object set was taken from. The heap walker listens for it and hands it to its
 * panel as it is; it holds no more than the response header until a view reads a member of it.
 */
public class HeapSummaryResult extends ProfilingData {
    /**
     * Transient but not persistent, the same pair of flags as the other heap walker answers.
     */
    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
