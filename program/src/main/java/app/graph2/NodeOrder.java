package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;

/** Orders of the nodes of a graph. */
final class NodeOrder {

    private NodeOrder() {
    }

    /**
     * A topological order: every edge leads from an earlier node to a later one. It is the order
     * in which a depth-first search along out-edges leaves the nodes, reversed; in a cyclic graph
     * the edges that close a cycle in that search lead back.
     */
    static NodeList2 topologicalOrder(Digraph graph) {
        NodeList2 order = new NodeList2();
        int n = graph.nodeCount();
        boolean[] seen = new boolean[n];
        // next[i] is the out-edge of node i to try next. The search resumes there without
        // recursion, so deep graphs don't use up the call stack.
        Edge[] next = new Edge[n];
        // Each node is pushed only once, when first seen, so the stack never holds more than n
        // nodes.
        Node2[] stack = new Node2[n];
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
                    // A node is finished only after all its out-edges have been tried. Finished
                    // nodes enter the order one by one.
                    order.push(v);
                    top--;
                    continue;
                }
                next[v.index()] = e.nextOutEdge();
                // A target already seen is not entered again. In a cyclic graph, this is where an
                // edge closing a cycle is passed over.
                if (seen[e.target().index()]) continue;
                seen[e.target().index()] = true;
                next[e.target().index()] = e.target().firstOutEdge();
                stack[++top] = e.target();
            }
        }
        return order;
    }
}
