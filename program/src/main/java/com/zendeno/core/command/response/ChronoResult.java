package com.zendeno.core.command.response;

import com.zendeno.core.snapshot.ProfilingData;

/**
 * The objects of a data set distributed over buckets in the order of their ids, the order of the
 * dump: the count and the shallow size of each bucket.
 */
public class ChronoResult extends ProfilingData {
    private long[] counts;
    private long[] sizes;

    /**
     * The arrays are index-parallel and kept as given: bucket i holds counts[i] objects whose
     * shallow sizes sum to sizes[i].
     */
    public ChronoResult(long[] counts, long[] sizes) {
        this.counts = counts;
        this.sizes = sizes;
    }

    /**
     * Both arrays stay null for an error.
     */
    public ChronoResult(Throwable error) {
        super(error);
    }

    public long[] getCounts() {
        return counts;
    }

    public long[] getSizes() {
        return sizes;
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
