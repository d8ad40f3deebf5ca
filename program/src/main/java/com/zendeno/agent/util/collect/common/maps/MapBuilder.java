package com.zendeno.agent.util.collect.common.maps;

import com.zendeno.agent.util.collections.WeakKeyMap;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the thread-safe maps that the agent caches per class or class loader. The agent lives on
 * the boot class path of the profiled application, so it carries this small builder instead of a
 * library that the application may also bring in another version.
 */
public class MapBuilder {
    private int initialCapacity = 16;
    private boolean weakKeys;

    public MapBuilder initialCapacity(int initialCapacity) {
        this.initialCapacity = initialCapacity;
        return this;
    }

    public MapBuilder weakKeys() {
        weakKeys = true;
        return this;
    }

    /**
     * The setting for caches keyed by classes: weak keys, so that the cache does not keep classes
     * from being unloaded.
     */
    public MapBuilder configure() {
        // Same as weakKeys(); the capacity setting is kept.
        return weakKeys();
    }

    public <K, V> Map<K, V> makeMap() {
        if (weakKeys) {
            // As with any synchronizedMap, iterating over the returned map needs a lock on it.
            return Collections.synchronizedMap(new WeakKeyMap<K, V>());
        }
        // initialCapacity applies only to this map, not to the weak-key one.
        return new ConcurrentHashMap<K, V>(initialCapacity);
    }

    public <K, V> Map<K, V> build() {
        return makeMap();
    }
}
