package app.layout.hier;

import app.base.Edge;
import app.graph.LayoutGraph;

/** Takes back an edge that a stage turned into a self-loop, to be routed as one. */
interface EdgeRestorer {
    void restore(LayoutGraph graph, Edge edge);
}
