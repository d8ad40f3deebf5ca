package com.zendeno.core.util.collections.maps;

/**
 * Map from long keys to objects; the same map as {@link LongMap2}.
 */
public interface LongMap<V> extends LongMap2<V> {
}
