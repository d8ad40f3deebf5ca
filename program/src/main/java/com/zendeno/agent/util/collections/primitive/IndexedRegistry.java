package com.zendeno.agent.util.collections.primitive;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link IntMap} that keeps its entries in insertion order. The agent's registries are filled once
 * and then read by many threads; callers swap a whole new registry in instead of changing the one
 * that is read, so reads need no lock.
 */
public class IndexedRegistry<V> implements IntMap<V> {
    /**
     * LinkedHashMap keeps the insertion order that values() iterates in; int keys are boxed.
     */
    private final Map<Integer, V> map = new LinkedHashMap<Integer, V>();

    public IndexedRegistry() {
    }

    public IndexedRegistry(IntMap<? extends V> other) {
        if (other instanceof IndexedRegistry) {
            map.putAll(((IndexedRegistry<? extends V>) other).map);
        }
    }

    public V get(int key) {
        return map.get(key);
    }

    public V put(int key, V value) {
        return map.put(key, value);
    }

    public V remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    /**
     * A read-only view, not a copy: it shows later puts and removes, in insertion order.
     */
    public Collection<V> values() {
        return Collections.unmodifiableCollection(map.values());
    }
}
