package com.zendeno.core.snapshot;

import com.zendeno.core.model.HeapObject;

/**
 * One object of a heap analysis with its values and its retained size.
 */
public class SingleItemResult extends ProfilingData {
    private HeapObject item;

    public SingleItemResult(HeapObject item) {
        this.item = item;
    }

    public SingleItemResult(Throwable error) {
        super(error);
    }

    public HeapObject getItem() {
        return item;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
