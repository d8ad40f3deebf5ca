package app.util.queue;

import app.base.Digraph;

/** The {@link NodeQueue} on a binary heap. */
public class HeapNodeQueue extends NodePriorityQueue implements NodeQueue {

    /**
     * Everything comes from NodePriorityQueue, whose insert, decreaseKey, isEmpty and removeMin
     * fulfil NodeQueue.
     */
    public HeapNodeQueue(Digraph graph) {
        super(graph);
    }
}
