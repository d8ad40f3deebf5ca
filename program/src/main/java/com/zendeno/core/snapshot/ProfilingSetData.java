package com.zendeno.core.snapshot;

import com.zendeno.core.data.DataType;

import java.util.Set;

/**
 * Base class for profiling data which is taken from a set of specified types.
 */
public abstract class ProfilingSetData extends ProfilingData {

    private final Set<DataType> types;

    public ProfilingSetData(Set<DataType> types) {
        // Kept as given, not copied; later changes to the caller's set show through getTypes.
        this.types = types;
    }

    public Set<DataType> getTypes() {
        return types;
    }

    /**
     * Set-based data is always transient and never persistent.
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
