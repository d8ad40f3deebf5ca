/*
 * Declares a pass split into process and finish, each given the layout graph, its layers, the
 * mapper and the layering strategy.
 */
package app.layout.hier;

import app.graph.LayoutGraph;

public interface TwoPhaseStage
{

    public void process(LayoutGraph layoutgraph, LayerGraph layerbuilder,
        app.layout.hier.GraphMapper graphmapper, app.layout.hier.LayeringStrategy layeringstrategy);

    public void finish(LayoutGraph layoutgraph, LayerGraph layerbuilder,
        app.layout.hier.GraphMapper graphmapper, app.layout.hier.LayeringStrategy layeringstrategy);
}
