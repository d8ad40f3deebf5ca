package app.base;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/** A list of edges. push and pop work at the front, so the list serves as a stack too. */
public class EdgeList extends BendList {

    public EdgeList() {
    }

    public EdgeList(Edge edge) {
        add(edge);
    }

    public EdgeList(Cursor2 edges) {
        super(edges);
    }

    public EdgeList(Collection edges) {
        super(edges);
    }

    public EdgeList(Iterator edges) {
        super(edges);
    }

    /**
     * Arrays.asList wraps the array without copying; the superclass constructor takes its elements
     * from that view.
     */
    public EdgeList(Edge[] edges) {
        super(Arrays.asList(edges));
    }

    public EdgeCursor edges() { return new ArrayCursor.Edges(toArray()); }

    public EdgeCursor cursor() { return edges(); }

    public EdgeCursor edgeCursor() { return edges(); }

    /**
     * The casts throw ClassCastException if the list holds something other than an Edge.
     */
    public Edge firstEdge() { return (Edge) first(); }

    public Edge lastEdge() { return (Edge) last(); }

    public ListCursor appendEdge(Edge edge) { return addLast(edge); }

    public Edge pop() { return (Edge) super.pop(); }

    public Edge popEdge() { return pop(); }

    public Edge removeFirst() { return pop(); }

    /**
     * Unlike pop and removeFirst, this takes from the back.
     */
    public Edge removeLast() { return (Edge) popLast(); }

    public Edge[] toEdgeArray() { return (Edge[]) toArray(new Edge[size()]); }
}
