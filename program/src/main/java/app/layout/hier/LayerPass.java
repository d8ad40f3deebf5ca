/*
 * Declares a pass over a layout graph, its mapper and its layers, callable with or without an
 * extra PassContext.
 */
package app.layout.hier;

import app.graph.LayoutGraph;

public interface LayerPass {
   void runPass(LayoutGraph graph, GraphMapper mapper, LayerGraph layers);

   void runPassWith(LayoutGraph graph, GraphMapper mapper, LayerGraph layers, PassContext context);
}
