package com.zendeno.core.session.heap.query;

/**
 * A query about the contents of a collection: the collection object and the directions of the
 * references to look at.
 */
public class QueryRequest {
    private final int rootId;
    private final boolean includeIncoming;
    private final boolean includeOutgoing;

    /**
     * The two directions are independent: either, both or neither may be requested. The fields are
     * final, so a request never changes.
     */
    public QueryRequest(int rootId, boolean includeIncoming, boolean includeOutgoing) {
        this.rootId = rootId;
        this.includeIncoming = includeIncoming;
        this.includeOutgoing = includeOutgoing;
    }

    public int getRootId() {
        return rootId;
    }

    public boolean isIncludeIncoming() {
        return includeIncoming;
    }

    public boolean isIncludeOutgoing() {
        return includeOutgoing;
    }
}
