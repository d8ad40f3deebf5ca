package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.ValueSetter;

/** Trees grown in a graph. */
public final class TreeUtils {

    private TreeUtils() {
    }

    /**
     * Grows a depth-first tree from each root in turn, then from each node not reached yet,
     * following edges both ways, and numbers the nodes 0, 1, ... in the order the trees reach
     * them. Every tree edge then leads from a lower number to a higher one.
     */
    public static void buildTree(Digraph graph, NodeList2 roots, ValueSetter indices) {
        int n = graph.nodeCount();
        boolean[] seen = new boolean[n], inEdges = new boolean[n];
        Edge[] next = new Edge[n];
        Node2[] stack = new Node2[n];
        int numbered = 0;
        NodeList2 starts = new NodeList2(roots.nodes());
        starts.addAll(graph.nodes());
        for (NodeCursor c = starts.nodes(); c.ok(); c.next()) {
            if (seen[c.node().index()]) continue;
            int top = 0;
            stack[0] = c.node();
            seen[c.node().index()] = true;
            indices.setInt(c.node(), numbered++);
            next[c.node().index()] = c.node().firstOutEdge();
            while (top >= 0) {
                int i = stack[top].index();
                Edge e = next[i];
                if (e == null && !inEdges[i]) {
                    inEdges[i] = true;
                    e = next[i] = stack[top].firstInEdge();
                }
                if (e == null) {
                    top--;
                    continue;
                }
                next[i] = inEdges[i] ? e.nextInEdge() : e.nextOutEdge();
                Node2 u = e.opposite(stack[top]);
                if (seen[u.index()]) continue;
                seen[u.index()] = true;
                indices.setInt(u, numbered++);
                next[u.index()] = u.firstOutEdge();
                stack[++top] = u;
            }
        }
    }
}
