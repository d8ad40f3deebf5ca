/*
 * Declares one operation that places a layout graph's nodes using its layers, a mapper and a
 * layering strategy.
 */
package app.layout.hier;

import app.graph.LayoutGraph;

public interface NodePlacer {

    public void place(final LayoutGraph graph,
                      final LayerGraph layers,
                      final GraphMapper mapper,
                      final LayeringStrategy layering);
}
