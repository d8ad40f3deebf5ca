package app.algo;

import app.base.Digraph;
import app.base.Node2;
import app.base.NodeCursor;

/** Chooses the root of a tree or forest; each method gives null for an empty graph. */
public final class RootFinder {

    private RootFinder() {
    }

    /** The first node without in-edges, the root of a tree whose edges point away from it; else the first node. */
    public static Node2 rootByDefault(Digraph graph) {
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (c.node().inDegree() == 0) return c.node();
        }
        // Every node has an in-edge, as on a cycle; null when the graph is empty.
        return graph.firstNode();
    }

    /** The node with the most edges; the first of them on a tie. */
    public static Node2 rootByDegree(Digraph graph) {
        Node2 best = null;
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            // Strictly greater keeps the first node on a tie.
            if (best == null || c.node().degree() > best.degree()) best = c.node();
        }
        return best;
    }

    /**
     * The center of the tree, edge directions ignored: the node left when leaves are cut off
     * round by round (of two left at the end, the first). In a forest, the center of the tree that
     * lasts longest.
     */
    public static Node2 rootByCenter(Digraph graph) {
        int[] degree = new int[graph.nodeCount()];
        Node2[] queue = new Node2[degree.length];
        int tail = 0;
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            degree[c.node().index()] = c.node().degree();
            // Isolated nodes count as leaves too.
            if (c.node().degree() <= 1) queue[tail++] = c.node();
        }
        // No node has degree 1 or less, so the first node is taken.
        if (tail == 0) return graph.firstNode();
        for (int head = 0, roundEnd = tail; ; roundEnd = tail) {
            Node2 first = queue[head];
            for (; head < roundEnd; head++) {
                for (NodeCursor n = queue[head].neighbors(); n.ok(); n.next()) {
                    // Exactly 1 queues a node once, when it becomes a leaf. Path a-b-c: a and c
                    // are cut, b becomes a leaf and is returned.
                    if (--degree[n.node().index()] == 1) queue[tail++] = n.node();
                }
            }
            // A round that makes no new leaf was the last; its first node is the center.
            if (tail == roundEnd) return first;
        }
    }
}
