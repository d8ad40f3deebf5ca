package com.zendeno.core.protocol.results;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The references of the heap walker's current object set. The heap walker listens for it and hands it to its
 * panel as it is; it holds no more than the response header until a view reads a member of it.
 */
public class ReferenceResult extends ProfilingData {
    /**
     * True, as for every heap walker answer here; the allocation and payload responses return
     * false.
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
