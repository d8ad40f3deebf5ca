package com.zendeno.core.util.collections.maps;

import java.util.Collection;

/**
 * Map from long keys, such as object ids or class ids, to objects.
 */
public interface LongMap<V> {
    /**
     * @return the value, or null if the key is absent
     */
    V get(long key);

    /**
     * @return the previous value, or null
     */
    V put(long key, V value);

    /** The value under the key, as the reference filters ask for a class by its id. */
    default V getById(long key) {
        // The same lookup as get(); null when the id is absent.
        return get(key);
    }

    Collection<V> values();
}
