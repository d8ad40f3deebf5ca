/*
 * Declares a stage applied to a whole graph or to one edge with its mapper, plus an undo step.
 */
package app.layout.hier;

import app.base.Edge;
import app.graph.LayoutGraph;

public interface LayerStage {
    void apply(LayoutGraph graph, GraphMapper mapper);

    void applyToEdge(LayoutGraph graph, GraphMapper mapper, Edge edge);

    void undo(LayoutGraph graph, GraphMapper mapper);
}
