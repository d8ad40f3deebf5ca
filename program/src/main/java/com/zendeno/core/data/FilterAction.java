package com.zendeno.core.data;

/**
 * What the filter settings do with the methods of a class in the call tree: show them, merge them
 * into their callers (compact), or leave them out.
 */
public enum FilterAction {
    PROFILED,
    COMPACT,
    IGNORED
}
