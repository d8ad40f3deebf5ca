package app.graph.util;

import app.algo.RootFinder;
import app.base.Digraph;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;

/** The ends of a tree: its root and its leaves. */
public final class Sorting {

    /**
     * Holds static methods only.
     */
    private Sorting() {
    }

    /** The first node without in-edges, the root of a tree whose edges point away from it; else the first node. */
    public static Node2 findSource(Digraph tree) {
        return RootFinder.rootByDefault(tree);
    }

    /**
     * The leaves of a tree, in the graph's order: with directed, the nodes without out-edges of a
     * tree whose edges point away from the root; else the nodes with one edge.
     */
    public static NodeList2 sortNodes(Digraph tree, boolean directed) {
        NodeList2 leaves = new NodeList2();
        for (NodeCursor c = tree.nodes(); c.ok(); c.next()) {
            // A node without edges is a leaf only when directed; undirected, a one-node tree has
            // no leaves.
            if (directed ? c.node().outDegree() == 0 : c.node().degree() == 1) leaves.add(c.node());
        }
        return leaves;
    }
}
