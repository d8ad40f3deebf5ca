package app.layout.hier;

import app.base.Node2;
import app.graph.LayoutGraph;

/**
 * A stage of the layered layout that contributes minimum node separations.
 */
public interface LayoutStage {
    /**
     * Prepares this stage for the current layout run.
     *
     * @param graph the layout graph
     * @param layers the current layer structure
     * @param mapper the associated context map
     */
    void prepare(LayoutGraph graph, LayerGraph layers, GraphMapper mapper);

    /**
     * Computes the minimum separation distance between two neighbouring nodes.
     * Either node may be <code>null</code>.
     */
    double computeSeparation(LayoutGraph graph, LayerNodeInfo layer, GraphMapper mapper, Node2 left, Node2 right);

    /**
     * Finishes this stage of the current layout run.
     *
     * @param graph the layout graph
     * @param layers the current layer structure
     * @param mapper the associated context map
     */
    void finish(LayoutGraph graph, LayerGraph layers, GraphMapper mapper);
}
