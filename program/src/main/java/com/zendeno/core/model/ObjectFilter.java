package com.zendeno.core.model;

/**
 * A filter on the objects of a heap snapshot; the heap walker's object cache tells filters apart by identity.
 * It goes with the request for the objects as its options.
 */
public interface ObjectFilter extends HeapItemOptions {
}
