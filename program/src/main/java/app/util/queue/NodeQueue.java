package app.util.queue;

import app.base.Node2;

/** A queue of nodes by priority, smallest first. */
public interface NodeQueue {

    void insert(Node2 node, double priority);

    void decreaseKey(Node2 node, double priority);

    boolean isEmpty();

    /**
     * Removes and returns a node of the smallest priority.
     */
    Node2 removeMin();
}
