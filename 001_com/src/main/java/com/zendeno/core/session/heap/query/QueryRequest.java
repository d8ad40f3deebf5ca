package com.zendeno.core.session.heap.query;

/**
 * A request for the objects around one object of a heap dump: those it references, those that
 * reference it, or both.
 */
public interface QueryRequest {
    int getRootId();

    boolean isIncludeIncoming();

    boolean isIncludeOutgoing();
}
