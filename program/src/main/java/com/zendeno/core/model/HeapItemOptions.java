package com.zendeno.core.model;

/**
 * The options of a request for the data of a heap item.
 */
public interface HeapItemOptions {
}
