package com.zendeno.core.data;

/**
 * The kinds of data that a {@link com.zendeno.core.snapshot.ProfilingSetData} is taken from. No
 * kind is named by the code yet.
 */
public enum DataType {
}
