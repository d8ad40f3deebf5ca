package app.algo;

import app.base.Digraph;
import app.base.NodeCursor;

/** Puts the nodes of a graph in a sequence, such as the order around a circle. */
public interface NodeSequencer {

    /**
     * The cursor gives the graph's nodes in this sequencer's order.
     */
    NodeCursor sequence(Digraph graph);
}
