package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;

/**
 * Depth-first search. A subclass hears of each tree edge through visitTreeEdge once the search
 * has finished the subtree of the node the edge reached. An undirected search follows edges both
 * ways; a full search goes on from each node not reached yet.
 */
abstract class Search {
    /**
     * By default a search follows out-edges only and goes on to every node not reached yet.
     */
    private boolean directed = true;
    private boolean fullSearch = true;

    void setDirected(boolean directed) { this.directed = directed; }

    void setFullSearch(boolean fullSearch) { this.fullSearch = fullSearch; }

    /** Searches from every node not reached yet, in the graph's order. */
    void searchAll(Digraph graph) {
        boolean[] seen = new boolean[graph.nodeCount()];
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) search(c.node(), seen);
    }

    /** Searches from the start node, then, for a full search, from every node not reached yet. */
    void searchFrom(Digraph graph, Node2 start) {
        // seen is shared by the start search and the later ones, so no node is searched twice.
        boolean[] seen = new boolean[graph.nodeCount()];
        search(start, seen);
        if (fullSearch) {
            for (NodeCursor c = graph.nodes(); c.ok(); c.next()) search(c.node(), seen);
        }
    }

    /** Called when the search goes back over tree edge e, from the node u it reached. */
    protected void visitTreeEdge(Edge e, Node2 u) {
    }

    private void search(Node2 root, boolean[] seen) {
        if (seen[root.index()]) return;
        seen[root.index()] = true;
        int n = seen.length;
        Node2[] stack = new Node2[n];
        // via[u] is the tree edge that reached u. It stays null for the root, so the root gets no
        // visitTreeEdge call.
        Edge[] via = new Edge[n], next = new Edge[n];
        // Once inEdges[i] is set, next[i] holds an in-edge of node i rather than an out-edge.
        boolean[] inEdges = new boolean[n];
        int top = 0;
        stack[0] = root;
        next[root.index()] = root.firstOutEdge();
        while (top >= 0) {
            Node2 v = stack[top];
            int i = v.index();
            Edge e = next[i];
            // An undirected search turns to the in-edges once the out-edges are used up. It does
            // this only once per node.
            if (e == null && !directed && !inEdges[i]) {
                inEdges[i] = true;
                e = next[i] = v.firstInEdge();
            }
            if (e == null) {
                top--;
                // Called as v is popped, after its whole subtree is done, so children are reported
                // before their parents.
                if (via[i] != null) visitTreeEdge(via[i], v);
                continue;
            }
            // next[i] is advanced before descending, so the return to v resumes after e.
            next[i] = inEdges[i] ? e.nextInEdge() : e.nextOutEdge();
            Node2 u = e.opposite(v);
            if (seen[u.index()]) continue;
            seen[u.index()] = true;
            via[u.index()] = e;
            next[u.index()] = u.firstOutEdge();
            stack[++top] = u;
        }
    }
}
