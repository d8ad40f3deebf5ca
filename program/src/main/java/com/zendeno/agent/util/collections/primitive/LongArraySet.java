package com.zendeno.agent.util.collections.primitive;

import java.util.Arrays;

/**
 * {@link LongSet} of the values of an array, fixed when it is made.
 */
public class LongArraySet implements LongSet {
    private final long[] values;

    public LongArraySet(long[] values) {
        // Cloned before sorting, so the caller's array keeps its order and later changes to it
        // don't reach the set.
        this.values = values.clone();
        Arrays.sort(this.values);
    }

    public boolean contains(long value) {
        return Arrays.binarySearch(values, value) >= 0;
    }
}
