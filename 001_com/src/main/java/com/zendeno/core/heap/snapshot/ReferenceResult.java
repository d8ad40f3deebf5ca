package com.zendeno.core.heap.snapshot;

/**
 * The cumulated incoming or outgoing references of the objects of a heap walker selection.
 */
public interface ReferenceResult {
}
