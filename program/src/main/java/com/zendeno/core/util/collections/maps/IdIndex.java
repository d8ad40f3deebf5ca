package com.zendeno.core.util.collections.maps;

/**
 * Index from ids to the objects they stand for.
 */
public class IdIndex<V> extends LongHashMap<V> {
}
