package com.zendeno.core.model;

/**
 * The order of the objects in a reference tree.
 */
public enum SortOrder {
    /**
     * UNSORTED leaves the objects in the order they are given.
     */
    UNSORTED,
    RETAINED_SIZE,
    SHALLOW_SIZE,
    ALLOCATION_TIME
}
