package com.zendeno.core.calltree;

import com.zendeno.core.model.InvocationFilter;

/**
 * The backtraces of a probe hot spot, split into the operations the probe's calls did
 * directly and those they deferred.
 */
public class HotSpotBacktraces {
    /**
     * Both filters are set once at construction.
     */
    private final InvocationFilter directOperations;
    private final InvocationFilter deferredOperations;

    public HotSpotBacktraces(InvocationFilter directOperations, InvocationFilter deferredOperations) {
        this.directOperations = directOperations;
        this.deferredOperations = deferredOperations;
    }

    public InvocationFilter getDirectOperations() {
        return directOperations;
    }

    public InvocationFilter getDeferredOperations() {
        return deferredOperations;
    }
}
