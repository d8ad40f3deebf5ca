/*
 * Declares the call LayerSorter makes after each bucket, passing the bucket's sub-layers and the
 * shared layers.
 */
package app.layout.hier;

import app.graph.LayoutGraph;

public interface RoutingApplier {
    void applyRouting(LayoutGraph graph, GraphMapper mapper, LayerGraph subLayers, LayerGraph layers);
}
