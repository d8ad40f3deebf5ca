package app.base;

/**
 * A directed edge of a {@link Digraph}. It sits in its source's out-edge list and its target's
 * in-edge list.
 */
public class Edge {
    Digraph graph;
    int index;
    Node2 source, target;
    Edge prevOut, nextOut, prevIn, nextIn;

    /**
     * Creates an edge from v to w and adds it to the graph: in v's out-edges next to e1 and in w's
     * in-edges next to e2, before or after as d1 and d2 say ({@link Digraph#BEFORE},
     * {@link Digraph#AFTER}); a null reference edge appends.
     */
    protected Edge(Digraph graph, Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
        source = v;
        target = w;
        // The ends are set first, because link checks their graph and linkEnds reads them. graph
        // stays null until link sets it.
        graph.link(this, e1, e2, d1, d2);
    }

    public Node2 source() { return source; }

    public Node2 getSource() { return source; }

    public Node2 getSourceNode() { return source; }

    public Node2 target() { return target; }

    public Node2 getTarget() { return target; }

    public Node2 getTargetNode() { return target; }

    /** The end that is not the given node; for a self-loop, the node itself. */
    public Node2 opposite(Node2 v) { return v == source ? target : source; }

    public boolean isSelfLoop() { return source == target; }

    /** True for a self-loop: both its ends lie at one node, so their ports must be told apart. */
    public boolean isPortable() { return isSelfLoop(); }

    /**
     * The index drops when an edge with a lower index is removed or hidden. A reinserted edge gets
     * a new one, so keep indices only while the edge set stays unchanged.
     */
    public int index() { return index; }

    /** The graph that holds this edge, null once it is removed or hidden. */
    public Digraph graph() { return graph; }

    public Digraph getGraph() { return graph; }

    public Digraph getOwner() { return graph; }

    public Digraph getOwnerGraph() { return graph; }

    /**
     * These are null at the list ends and after the edge is unlinked.
     */
    public Edge nextOutEdge() { return nextOut; }

    public Edge prevOutEdge() { return prevOut; }

    public Edge nextInEdge() { return nextIn; }

    public Edge prevInEdge() { return prevIn; }

    /** The next out-edge of the source; see {@link Node2#firstEdge()}. */
    public Edge nextEdge() { return nextOut; }

    public String toString() { return source + "->" + target; }
}
