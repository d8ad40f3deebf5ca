package com.zendeno.core.analysis.retained;

import com.zendeno.core.model.HeapObject;

import java.util.List;

/**
 * The biggest objects of a set by retained size, and the others summed up.
 */
public class RetainedSummary {
    private final List<HeapObject> objects;
    private final long maxSingleSize;
    private final long totalSize;
    private final int count;

    /**
     * @param maxSingleSize the largest retained size of the objects that are not listed
     * @param totalSize the sum of their retained sizes
     * @param count their number
     */
    public RetainedSummary(List<HeapObject> objects, long maxSingleSize, long totalSize, int count) {
        this.objects = objects;
        this.maxSingleSize = maxSingleSize;
        this.totalSize = totalSize;
        this.count = count;
    }

    public List<HeapObject> getObjects() {
        return objects;
    }

    public long getMaxSingleSize() {
        return maxSingleSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getCount() {
        return count;
    }
}
