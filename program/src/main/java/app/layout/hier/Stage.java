/*
 * Declares one pass over a layout graph, its layers, mapper and layering strategy.
 */
package app.layout.hier;

import app.graph.LayoutGraph;

public interface Stage
{

    public void process(LayoutGraph layoutgraph, LayerGraph layerbuilder,
        app.layout.hier.GraphMapper graphmapper,
        app.layout.hier.LayeringStrategy layeringstrategy);
}
