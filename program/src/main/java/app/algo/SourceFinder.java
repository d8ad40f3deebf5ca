package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;

/** Finds cycles, which cycle breakers take apart edge by edge. */
public final class SourceFinder {

    private SourceFinder() {
    }

    /**
     * The edges of one cycle of the graph, in the order they run; empty when there is none. A
     * directed cycle follows the edges' directions; an undirected one may run against them, but
     * uses each edge once. A self-loop is a cycle of one edge.
     */
    public static EdgeList sourceEdges(Digraph graph, boolean directed) {
        int n = graph.nodeCount();
        byte[] state = new byte[n];            // 0 not seen, 1 on the search path, 2 done
        Edge[] via = new Edge[n];
        Edge[] next = new Edge[n];
        boolean[] inEdges = new boolean[n];
        Node2[] stack = new Node2[n];
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (state[c.node().index()] != 0) continue;
            int top = 0;
            stack[0] = c.node();
            state[c.node().index()] = 1;
            next[c.node().index()] = c.node().firstOutEdge();
            while (top >= 0) {
                Node2 v = stack[top];
                int i = v.index();
                Edge e = next[i];
                // An undirected search goes on to the in-edges once the out-edges are used up.
                if (e == null && !directed && !inEdges[i]) {
                    inEdges[i] = true;
                    e = next[i] = v.firstInEdge();
                }
                if (e == null) {
                    state[i] = 2;
                    top--;
                    continue;
                }
                next[i] = inEdges[i] ? e.nextInEdge() : e.nextOutEdge();
                // The edge a node was reached by is not walked back, so it makes no cycle of two;
                // a parallel edge is another edge and does.
                if (e == via[i]) continue;
                Node2 u = e.opposite(v);
                // An edge back to a node on the path closes a cycle; for a self-loop u is v.
                if (state[u.index()] == 1) return cycle(v, u, e, via);
                if (state[u.index()] == 0) {
                    state[u.index()] = 1;
                    via[u.index()] = e;
                    next[u.index()] = u.firstOutEdge();
                    stack[++top] = u;
                }
            }
        }
        return new EdgeList();
    }

    /** The cycle that edge e closes from v back to u, an earlier node on the search path. */
    private static EdgeList cycle(Node2 v, Node2 u, Edge e, Edge[] via) {
        EdgeList cycle = new EdgeList(e);
        // Prepends the path edges from v back to u, so the cycle runs from u and ends with e.
        for (Node2 w = v; w != u; w = via[w.index()].opposite(w)) cycle.addFirst(via[w.index()]);
        return cycle;
    }
}
