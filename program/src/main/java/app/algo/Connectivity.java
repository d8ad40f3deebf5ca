package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;

/** Tests of a graph's structure. */
public final class Connectivity {

    private Connectivity() {
    }

    /** True if no directed cycle runs through the graph; a self-loop is a cycle. */
    public static boolean isAcyclic(Digraph graph) {
        int[] inDegree = new int[graph.nodeCount()];
        // ready doubles as the queue: nodes are appended behind the index being taken.
        Node2[] ready = new Node2[inDegree.length];
        int count = 0;
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            inDegree[c.node().index()] = c.node().inDegree();
            if (c.node().inDegree() == 0) ready[count++] = c.node();
        }
        for (int taken = 0; taken < count; taken++) {
            for (Edge e = ready[taken].firstOutEdge(); e != null; e = e.nextOutEdge()) {
                // A node enters ready once, when the last of its in-edges from taken nodes is
                // counted.
                if (--inDegree[e.target().index()] == 0) ready[count++] = e.target();
            }
        }
        // Nodes on a cycle, or reached from one, never drop to in-degree 0 and stay out of ready.
        return count == inDegree.length;
    }

    /**
     * The nodes in the order a depth-first search along out-edges leaves them, last left first:
     * for an acyclic graph every edge points forward in it, else all but the edges that close a
     * cycle do.
     */
    static Node2[] finishingOrder(Digraph graph) {
        Node2[] order = new Node2[graph.nodeCount()];
        // Filled from the end, so the node left last comes first.
        int at = order.length;
        boolean[] seen = new boolean[order.length];
        // next holds each node's next out-edge to try, so the search keeps its own stack instead
        // of recursing.
        Edge[] next = new Edge[order.length];
        Node2[] stack = new Node2[order.length];
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (seen[c.node().index()]) continue;
            int top = 0;
            stack[0] = c.node();
            seen[c.node().index()] = true;
            next[c.node().index()] = c.node().firstOutEdge();
            while (top >= 0) {
                Node2 v = stack[top];
                Edge e = next[v.index()];
                if (e == null) {
                    order[--at] = v;
                    top--;
                    continue;
                }
                next[v.index()] = e.nextOutEdge();
                Node2 u = e.target();
                if (!seen[u.index()]) {
                    seen[u.index()] = true;
                    next[u.index()] = u.firstOutEdge();
                    stack[++top] = u;
                }
            }
        }
        return order;
    }
}
