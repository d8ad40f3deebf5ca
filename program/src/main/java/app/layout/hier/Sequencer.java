package app.layout.hier;

import app.base.Node2;
import app.graph.LayoutGraph;

/**
 * Spacing of the nodes that long edges leave in a layer: two of them next to each other whose
 * edges run in the same sequence (the same LayoutItem) are bundled at half the spacing; any other
 * pair is left to the other stages (0).
 */
class Sequencer implements LayoutStage {
    /**
     * Bundled pairs get half this value, so the default 20 gives 10.
     */
    private double spacing = 20;

    public void setSpacing(double spacing) { this.spacing = spacing; }

    /**
     * Nothing to set up; the stage only answers separations.
     */
    public void prepare(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
    }

    public double computeSeparation(LayoutGraph graph, LayerNodeInfo layer, GraphMapper mapper, Node2 left, Node2 right) {
        // A missing neighbour, as at a layer end, gets no separation from this stage.
        if (left == null || right == null) {
            return 0;
        }
        LayoutContext l = mapper.getNodeInfo(left), r = mapper.getNodeInfo(right);
        // Both must be long edge nodes (kind 1) whose orders compare equal, which is not the same
        // as identical. A null order never bundles.
        boolean bundled = l.getType() == 1 && r.getType() == 1 && l.getOrder() != null && r.getOrder() != null
                && l.getOrder().compareTo(r.getOrder()) == 0;
        return bundled ? spacing / 2 : 0;
    }

    public void finish(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
    }
}
