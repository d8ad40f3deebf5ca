package com.zendeno.frontend.ui.heapwalker.views.references.graph;

/**
 * A reference graph that can be emptied, as its "Clear Graph" action does.
 */
public interface GraphView {

    /** Removes every node and edge from the graph. */
    void clear();
}
