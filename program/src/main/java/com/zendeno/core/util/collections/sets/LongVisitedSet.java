package com.zendeno.core.util.collections.sets;

/**
 * Visited set of long node ids.
 */
public class LongVisitedSet extends LongHashSet implements VisitedSet {
    /**
     * Starts with 16 slots; at three quarters, 12 values fit before the set grows.
     */
    public LongVisitedSet() {
        super(16);
    }
}
