package com.zendeno.core.session.snapshot;

import com.zendeno.core.model.InvocationFilter;

/**
 * The answer to a thread tree request: the id of the request and the tree, null when the
 * answer carries none.
 */
public class TreeResponse {
    private final int requestId;
    private final InvocationFilter data;

    public TreeResponse(int requestId, InvocationFilter data) {
        this.requestId = requestId;
        this.data = data;
    }

    public int getRequestId() {
        return requestId;
    }

    public InvocationFilter getData() {
        return data;
    }
}
