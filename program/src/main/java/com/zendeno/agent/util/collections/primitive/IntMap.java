package com.zendeno.agent.util.collections.primitive;

import java.util.Collection;

/**
 * Map from int keys to objects.
 */
public interface IntMap<V> {
    V get(int key);

    /**
     * In IndexedRegistry, returns the key's previous value, or null if it had none.
     */
    V put(int key, V value);

    V remove(int key);

    int size();

    Collection<V> values();
}
