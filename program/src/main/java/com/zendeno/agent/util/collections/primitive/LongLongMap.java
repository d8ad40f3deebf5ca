package com.zendeno.agent.util.collections.primitive;

/**
 * Map from long keys to long values; a key that is not in the map gives 0.
 */
public interface LongLongMap {
    long get(long key);

    /**
     * A stored 0 reads the same as an absent key.
     */
    void put(long key, long value);

    LongLongIterator iterator();
}
