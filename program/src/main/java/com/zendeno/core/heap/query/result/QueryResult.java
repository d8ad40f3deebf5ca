package com.zendeno.core.heap.query.result;

/**
 * The result of a query on a heap snapshot, shown by an object set panel.
 */
public interface QueryResult {
}
