package com.zendeno.core.snapshot;

/**
 * The deep and the retained size of an object set, which the heap walker adds to the set's
 * statistics.
 */
public class DeepSizeSetResult extends ProfilingData {

    /**
     * -1 means not set; the exception constructor leaves the index and both sizes at -1.
     */
    private int dataSetIndex = -1;
    private long deepSize = -1;
    private long retainedSize = -1;
    private boolean outOfMemory;

    public DeepSizeSetResult(Throwable exception) {
        super(exception);
    }

    /**
     * The sizes of the set could not be calculated because the memory ran out.
     */
    public DeepSizeSetResult(int dataSetIndex, boolean outOfMemory) {
        // Both sizes stay -1 here; the flag tells whether the memory ran out.
        this.dataSetIndex = dataSetIndex;
        this.outOfMemory = outOfMemory;
    }

    /**
     * A successful result; outOfMemory stays false.
     */
    public DeepSizeSetResult(int dataSetIndex, long deepSize, long retainedSize) {
        this.dataSetIndex = dataSetIndex;
        this.deepSize = deepSize;
        this.retainedSize = retainedSize;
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
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
