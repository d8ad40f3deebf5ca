package app.util;

import app.base.Digraph;
import app.base.NodeCursor;
import app.base.Provider;

import java.util.Objects;

/**
 * Shows one part of a graph at a time: the parts are given by a provider that maps each node to
 * its part's id (for example the component index that {@code LayeringUtils} writes). Selecting a
 * part hides the nodes of all others, with their edges; restoring shows the whole graph again.
 */
public class LayerBuilder {
    private final Digraph graph;
    private final Provider partition;
    /**
     * Records which nodes are hidden, so that restoring can bring all of them back.
     */
    private final FeedbackEdgeSet hider;

    public LayerBuilder(Digraph graph, Provider partition) {
        this.graph = graph;
        this.partition = partition;
        this.hider = new FeedbackEdgeSet(graph);
    }

    /** Shows only the nodes whose part id equals the given one, and the edges among them. */
    public void select(Object id) {
        // Shows everything first, so the loop sees every node, including those hidden for the
        // previous part.
        hider.unhideAll();
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            // Objects.equals lets a null id select the nodes that the provider maps to null.
            if (!Objects.equals(partition.get(c.node()), id)) hider.hide(c.node());
        }
    }

    public void selectPartition(Object id) { select(id); }

    public void showPartition(Object id) { select(id); }

    public void addIndex(Object id) { select(id); }

    /** Shows the whole graph again. */
    public void unhideAll() { hider.unhideAll(); }

    public void restore() { unhideAll(); }

    public void restoreAll() { unhideAll(); }

    public void finish() { unhideAll(); }
}
