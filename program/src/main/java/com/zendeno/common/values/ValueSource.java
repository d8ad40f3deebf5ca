package com.zendeno.common.values;

/**
 * Where a view takes the values it shows from.
 */
public interface ValueSource {
}
