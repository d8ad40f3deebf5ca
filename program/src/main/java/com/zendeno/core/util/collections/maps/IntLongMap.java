package com.zendeno.core.util.collections.maps;

/**
 * Map from int keys to long values.
 */
public interface IntLongMap {
    /**
     * @return the value, or 0 if the key is absent
     */
    long get(int key);

    /**
     * @return the previous value, or 0
     */
    long put(int key, long value);

    /**
     * The number of keys, counting key 0 like any other.
     */
    int size();

    IntLongIterator iterator();
}
