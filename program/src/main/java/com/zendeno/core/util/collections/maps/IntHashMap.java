package com.zendeno.core.util.collections.maps;

/**
 * Hash map from int keys to objects; the same map as {@link IntObjectHashMap}.
 */
public class IntHashMap<V> extends IntObjectHashMap<V> implements IntMap<V> {
}
