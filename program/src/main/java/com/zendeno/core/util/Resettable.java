package com.zendeno.core.util;

/**
 * Marks an object that holds analysis state which can be released and built again.
 */
public interface Resettable {
}
