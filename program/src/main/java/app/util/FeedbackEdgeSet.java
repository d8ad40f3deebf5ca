package app.util;

import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Takes nodes and edges out of a graph for a while and puts them back. Hidden elements are removed
 * from the graph (its listeners are told) and kept in the order they were hidden; a hidden node
 * takes its edges with it. Putting everything back goes in reverse order, so each edge returns
 * after its end nodes and the graph holds its former elements again.
 */
public class FeedbackEdgeSet {
    private final Digraph graph;
    /**
     * Keeps each element once, in the order it was hidden; unhideAll walks this order backwards.
     */
    private final LinkedHashSet<Object> hidden = new LinkedHashSet<>();

    public FeedbackEdgeSet(Digraph graph) {
        this.graph = graph;
    }

    public Digraph getGraph() { return graph; }

    /** Hides an edge, a node with its edges, or the elements of a cursor or a list. */
    public void hide(Object element) {
        if (element instanceof Edge) {
            Edge e = (Edge) element;
            // Elements of another graph are ignored.
            if (e.graph() != graph) return;
            graph.removeEdge(e);
            hidden.add(e);
        } else if (element instanceof Node2) {
            Node2 v = (Node2) element;
            if (v.graph() != graph) return;
            // The node's edges are recorded before the node, so unhideAll brings the node back
            // ahead of them.
            hide(v.edges());
            graph.removeNode(v);
            hidden.add(v);
        } else if (element instanceof Cursor2) {
            for (Cursor2 c = (Cursor2) element; c.ok(); c.advance()) hide(c.current());
        } else {
            // Anything else must be a Collection, or the cast throws ClassCastException.
            for (Object o : (Collection<?>) element) hide(o);
        }
    }

    public void add(Object element) { hide(element); }

    public void addNode(Node2 node) { hide(node); }

    public void select(Object elements) { hide(elements); }

    /** Hides every edge of the graph; the nodes stay. */
    public void hideAll() { hide(graph.edges()); }

    public void apply() { hideAll(); }

    /**
     * Shows a hidden edge, or the elements of a cursor or a list; a node comes back without its
     * edges. An edge whose end is still hidden stays hidden.
     */
    public void unhide(Object element) {
        if (element instanceof Node2) {
            unhide((Node2) element, false);
        } else if (element instanceof Edge) {
            Edge e = (Edge) element;
            // The edge comes back only if this set hid it and both its ends are in the graph
            // again.
            if (e.source().graph() == graph && e.target().graph() == graph && hidden.remove(e)) graph.reinsertEdge(e);
        } else if (element instanceof Cursor2) {
            for (Cursor2 c = (Cursor2) element; c.ok(); c.advance()) unhide(c.current());
        } else {
            for (Object o : (Collection<?>) element) unhide(o);
        }
    }

    /** Shows a hidden node and, if withEdges, its hidden edges whose other end is in the graph. */
    public void unhide(Node2 node, boolean withEdges) {
        if (!hidden.remove(node)) return;
        graph.reinsertNode(node);
        if (withEdges) {
            // Iterates over a copy, because unhide removes entries from hidden while this loop
            // runs.
            for (Object o : hidden.toArray()) {
                if (o instanceof Edge && (((Edge) o).source() == node || ((Edge) o).target() == node)) unhide(o);
            }
        }
    }

    /** The edges hidden now, in the order they were hidden. */
    public EdgeCursor hiddenEdges() {
        EdgeList edges = new EdgeList();
        for (Object o : hidden) {
            if (o instanceof Edge) edges.add(o);
        }
        return edges.edges();
    }

    /** Shows all hidden elements, the last hidden first. */
    public void unhideAll() {
        List<Object> all = new ArrayList<>(hidden);
        // The copy keeps the order; the set is emptied first, so afterwards it holds nothing.
        hidden.clear();
        for (int i = all.size() - 1; i >= 0; i--) {
            Object o = all.get(i);
            // Only nodes and edges are ever recorded, so anything that is not a node is an edge.
            if (o instanceof Node2) graph.reinsertNode((Node2) o); else graph.reinsertEdge((Edge) o);
        }
    }

    public void restore() { unhideAll(); }

    public void release() { unhideAll(); }

    public void dispose() { unhideAll(); }
}
