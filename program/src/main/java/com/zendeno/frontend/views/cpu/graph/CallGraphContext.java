package com.zendeno.frontend.views.cpu.graph;

/**
 * What a call graph was calculated for: whether its nodes are methods (then a node's count is its
 * invocations) or coarser elements such as classes or packages (then it counts events).
 */
public interface CallGraphContext {

    /** Gives the context of the graph that is shown now; it may change between two calls. */
    interface SessionProvider {
        /**
         * The context may change between calls, so callers ask again instead of keeping it.
         */
        CallGraphContext getSession();
    }

    boolean isMethodLevel();
}
