package com.zendeno.agent.util.collections.primitive;

/**
 * A set of longs.
 */
public interface LongSet {
    /**
     * LongArraySet answers this by binary search over its sorted copy.
     */
    boolean contains(long value);
}
