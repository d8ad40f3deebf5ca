package com.zendeno.core.util.collections.maps;

import java.util.HashMap;

/**
 * Key-value map on a hash map.
 */
public class HashKeyValueMap<K, V> extends HashMap<K, V> implements KeyValueMap<K, V> {
}
