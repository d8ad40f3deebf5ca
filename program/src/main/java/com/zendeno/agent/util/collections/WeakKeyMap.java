package com.zendeno.agent.util.collections;

import java.util.WeakHashMap;

/**
 * Map whose keys (class loaders, tasks) are held weakly, so that caching a value for a key never
 * keeps the key alive. Not synchronized.
 */
public class WeakKeyMap<K, V> extends WeakHashMap<K, V> {
}
