package app.util.queue;

import app.base.Digraph;

/** A priority queue of nodes that callers peek at before they take the smallest out. */
public class PriorityNodeList extends NodePriorityQueue {

    /**
     * Callers use peekMin and minPriority from NodePriorityQueue before removeMin.
     */
    public PriorityNodeList(Digraph graph) {
        super(graph);
    }
}
