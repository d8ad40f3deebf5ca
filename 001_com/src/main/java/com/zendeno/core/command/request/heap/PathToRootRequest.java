package com.zendeno.core.command.request.heap;

/**
 * Asks for a shortest path of references from a GC root to an object.
 */
public class PathToRootRequest extends SingleIdRequest {
    public PathToRootRequest(long id) {
        super(id);
    }
}
