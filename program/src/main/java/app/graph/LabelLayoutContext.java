package app.graph;

import app.base.Edge;
import app.base.Node2;

/** Adds labels to the nodes and edges of a layout graph, each kind of graph in its own stores. */
public interface LabelLayoutContext {

    /**
     * The graph whose stores receive the added labels.
     */
    LayoutGraph getLayoutGraph();

    void addNodeLabel(Node2 node, EdgeLabel label);

    void addEdgeLabel(Edge edge, LabelCandidate label);
}
