package app.layout.hier;

import app.base.Edge;
import app.base.EdgeList;
import app.base.ListCursor;

/**
 * The ports of one node for routing its edges: per side (0 to 3) the port slots in order, with
 * their positions and sizes, and the node's edges in the order of their ports.
 */
interface SequenceGraph {
    /**
     * Takes the edge out of the node's edge order.
     */
    void removeEdge(Edge edge);

    /** The first cell of the node's edges in port order. */
    ListCursor getNodeList();

    /** The slot for edges at the middle of the side. */
    NodeGeometry getNodeAt(int side);

    double getMinPositionAt(int side);

    /** The node's edges in port order, to be sorted. */
    EdgeList getBends();

    /**
     * The first slot of the side in port order.
     */
    NodeGeometry getFirstAt(int side);

    double getPositionAt(int side);

    /**
     * The last slot of the side in port order.
     */
    NodeGeometry getLastAt(int side);

    double getSizeAt(int side);

    int getRankAt(int side);
}
