/*
 * Declares one step that works on a layout graph's layers, given a mapper.
 */
package app.layout.hier;

import app.graph.LayoutGraph;

public interface LayerProcessor {
   void processLayers(LayoutGraph graph, LayerGraph layers, GraphMapper mapper);
}
