package com.zendeno.core.snapshot;

/**
 * The deep size and the retained size of a data set, or that there was not enough memory to
 * compute them.
 */
public class DeepSizeSetResult extends ProfilingData {
    private int dataSetIndex;
    private long deepSize;
    private long retainedSize;
    private boolean outOfMemory;

    public DeepSizeSetResult(int dataSetIndex, long deepSize, long retainedSize) {
        this.dataSetIndex = dataSetIndex;
        this.deepSize = deepSize;
        this.retainedSize = retainedSize;
    }

    public DeepSizeSetResult(int dataSetIndex, boolean outOfMemory) {
        this.dataSetIndex = dataSetIndex;
        this.outOfMemory = outOfMemory;
    }

    public DeepSizeSetResult(Throwable error) {
        super(error);
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public long getDeepSize() {
        return deepSize;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public boolean isOutOfMemory() {
        return outOfMemory;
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
