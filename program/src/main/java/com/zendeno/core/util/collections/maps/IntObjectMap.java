package com.zendeno.core.util.collections.maps;

/**
 * Map from int keys to objects.
 */
public interface IntObjectMap<V> {
    /**
     * @return the value, or null if the key is absent
     */
    V get(int key);

    /**
     * @return the previous value, or null
     */
    V put(int key, V value);

    /**
     * Read the entries with advance(), then key() and value().
     */
    IntObjectIterator<V> iterator();
}
