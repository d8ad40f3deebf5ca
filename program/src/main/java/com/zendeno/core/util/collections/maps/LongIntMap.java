package com.zendeno.core.util.collections.maps;

/**
 * Map from long keys to int values.
 */
public interface LongIntMap {
    /**
     * @return the value, or 0 if the key is absent
     */
    int get(long key);

    /**
     * @return the previous value, or 0
     */
    int put(long key, int value);
}
