package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;

/** Spanning trees. */
public final class SpanningEdges {

    private SpanningEdges() {
    }

    /**
     * The edges of a spanning forest, edge directions ignored: a breadth-first tree in each
     * connected component, grown from its first node.
     */
    public static EdgeList findEdges(Digraph graph) {
        EdgeList tree = new EdgeList();
        boolean[] seen = new boolean[graph.nodeCount()];
        Node2[] queue = new Node2[seen.length];
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (seen[c.node().index()]) continue;
            int head = 0, tail = 0;
            queue[tail++] = c.node();
            // Marked when queued, so a node is queued once.
            seen[c.node().index()] = true;
            while (head < tail) {
                Node2 v = queue[head++];
                // Out-edges first, then in-edges, so edge directions are ignored.
                for (Edge e = v.firstOutEdge(), f = v.firstInEdge(); e != null || f != null; ) {
                    Edge g = e != null ? e : f;
                    if (e != null) e = e.nextOutEdge(); else f = f.nextInEdge();
                    Node2 u = g.opposite(v);
                    // Self-loops and edges to reached nodes are skipped, so a component of k nodes
                    // gives k - 1 edges.
                    if (seen[u.index()]) continue;
                    seen[u.index()] = true;
                    queue[tail++] = u;
                    tree.add(g);
                }
            }
        }
        return tree;
    }
}
