package com.zendeno.core.util.collections.maps;

/**
 * Map from keys to values.
 */
public interface KeyValueMap<K, V> {
    /**
     * Takes Object, as java.util.Map does, so a HashMap subclass fulfils this interface.
     */
    V get(Object key);

    V put(K key, V value);
}
