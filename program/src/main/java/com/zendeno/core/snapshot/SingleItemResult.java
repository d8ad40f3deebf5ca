package com.zendeno.core.snapshot;

import com.zendeno.core.model.HeapObject;

/**
 * One object of the heap dump with its data, as the references views request it.
 */
public class SingleItemResult extends ProfilingData {

    private HeapObject result;

    public SingleItemResult(HeapObject result) {
        this.result = result;
    }

    /**
     * This form holds no object and getResult returns null, so callers check isFailed first.
     */
    public SingleItemResult(Throwable exception) {
        super(exception);
    }

    public HeapObject getResult() {
        return result;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
