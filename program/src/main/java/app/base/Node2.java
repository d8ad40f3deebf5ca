package app.base;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of a {@link Digraph}. Its out-edges and in-edges are kept in two linked lists; edges()
 * gives the out-edges first. index() is the node's position in its graph, 0 to nodeCount()-1.
 */
public class Node2 {
    Digraph graph;
    int index;
    Edge firstOut, lastOut, firstIn, lastIn;
    int outDegree, inDegree;

    /** Creates a node and appends it to the graph. */
    protected Node2(Digraph graph) {
        // link sets graph and index, so a new node's index is nodeCount()-1.
        graph.link(this);
    }

    public int index() { return index; }

    public int getIndex() { return index; }

    /** The graph that holds this node, null once it is removed or hidden. */
    public Digraph graph() { return graph; }

    public Digraph getGraph() { return graph; }

    public Digraph getOwner() { return graph; }

    public Digraph getOwnerGraph() { return graph; }

    public int degree() { return inDegree + outDegree; }

    public int getDegree() { return degree(); }

    public int inDegree() { return inDegree; }

    public int getInDegree() { return inDegree; }

    public int outDegree() { return outDegree; }

    public Edge firstOutEdge() { return firstOut; }

    public Edge getFirstOutEdge() { return firstOut; }

    public Edge lastOutEdge() { return lastOut; }

    public Edge firstInEdge() { return firstIn; }

    public Edge lastInEdge() { return lastIn; }

    /** The first out-edge; with {@link Edge#nextEdge()} it walks the out-edges. */
    public Edge firstEdge() { return firstOut; }

    /** The edge from the parent in a tree whose edges point away from the root. */
    public Edge getParentEdge() { return firstIn; }

    /** The out-edge at the given position among the node's out-edges, or null. */
    public Edge getEdgeAt(int position) {
        // Positions count from 0. A position at or past outDegree gives null, and a negative one
        // gives firstOut.
        Edge e = firstOut;
        for (int i = 0; e != null && i < position; i++) e = e.nextOut;
        return e;
    }

    /** The order of the out-edges that a layouter gives the node, or null for none. */
    private java.util.Comparator comparator;

    public void setComparator(java.util.Comparator comparator) { this.comparator = comparator; }

    public java.util.Comparator getComparator() { return comparator; }

    /** An out-edge of this node that ends at the given node, or null. */
    public Edge getEdgeTo(Node2 target) {
        for (Edge e = firstOut; e != null; e = e.nextOut) {
            // With parallel edges, the first one in out-edge order is returned.
            if (e.target == target) return e;
        }
        return null;
    }

    public EdgeCursor outEdges() { return new ArrayCursor.Edges(outList()); }

    public EdgeCursor inEdges() { return new ArrayCursor.Edges(inList()); }

    public EdgeCursor getInEdges() { return inEdges(); }

    /** Out-edges, then in-edges; a self-loop appears twice. */
    public EdgeCursor edges() {
        // outList reserves room for both lists, so adding the in-edges needs no regrowth.
        List<Edge> all = outList();
        all.addAll(inList());
        return new ArrayCursor.Edges(all);
    }

    public EdgeCursor adjacentEdges() { return edges(); }

    public EdgeCursor getEdgeCursor() { return edges(); }

    /** The targets of the out-edges, each once. */
    public NodeCursor successors() {
        // The set drops repeated targets from parallel edges and keeps first-seen order.
        Set<Node2> nodes = new LinkedHashSet<>();
        for (Edge e = firstOut; e != null; e = e.nextOut) nodes.add(e.target);
        return new ArrayCursor.Nodes(nodes);
    }

    /** The sources of the in-edges, each once. */
    public NodeCursor predecessors() {
        Set<Node2> nodes = new LinkedHashSet<>();
        for (Edge e = firstIn; e != null; e = e.nextIn) nodes.add(e.source);
        return new ArrayCursor.Nodes(nodes);
    }

    /** The other ends of all edges, each once. */
    public NodeCursor neighbors() {
        Set<Node2> nodes = new LinkedHashSet<>();
        for (Edge e = firstOut; e != null; e = e.nextOut) nodes.add(e.target);
        // A node that is both successor and predecessor appears once, at its out-edge position. A
        // self-loop adds this node itself.
        for (Edge e = firstIn; e != null; e = e.nextIn) nodes.add(e.source);
        return new ArrayCursor.Nodes(nodes);
    }

    private List<Edge> outList() {
        List<Edge> list = new ArrayList<>(outDegree + inDegree);
        for (Edge e = firstOut; e != null; e = e.nextOut) list.add(e);
        return list;
    }

    private List<Edge> inList() {
        List<Edge> list = new ArrayList<>(inDegree);
        for (Edge e = firstIn; e != null; e = e.nextIn) list.add(e);
        return list;
    }

    /**
     * The index shifts when earlier nodes are removed, so the same node may print differently
     * later.
     */
    public String toString() { return "#" + index; }
}
