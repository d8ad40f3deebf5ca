package com.zendeno.core.util.collections.maps;

/**
 * Map from int keys to objects; the same map as {@link IntObjectMap}.
 */
public interface IntMap<V> extends IntObjectMap<V> {
}
