package app.layout.hier;

import app.base.Node2;
import app.geom.Rect;
import app.graph.EdgeLabel;
import app.graph.LayoutGraph;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Room for node labels that stick out of their node sideways: how far the labels of the left node
 * reach past its right side plus how far those of the right node reach past its left side; in
 * compact mode the two may share the gap, so the larger counts.
 */
class Labeler implements LayoutStage {
    private boolean compact;
    private final Map<Node2, double[]> overhangs = new IdentityHashMap<>();

    public void setCompact(boolean compact) { this.compact = compact; }

    /** Measures each node's labels against its box, left and right. */
    public void prepare(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
        overhangs.clear();
        for (int i = 0; i < layers.size(); i++) {
            for (Object o : layers.getNode(i).getNodes()) {
                Node2 node = (Node2) o;
                double x = graph.getX(node), right = x + graph.getWidth(node), before = 0, after = 0;
                for (EdgeLabel label : graph.getNodeLabels(node)) {
                    Rect r = label.getBox().getBoundingBox();
                    // A label lying inside the node gives a negative reach, so before and after
                    // stay at least 0. For example, a node at x 10 of width 20 with a label at x 5
                    // of width 30 gives 5 before and 5 after.
                    before = Math.max(before, x - r.x);
                    after = Math.max(after, r.x + r.width - right);
                }
                // Nodes with no overhang get no entry, and computeSeparation counts 0 for them.
                if (before > 0 || after > 0) {
                    overhangs.put(node, new double[] {before, after});
                }
            }
        }
    }

    public double computeSeparation(LayoutGraph graph, LayerNodeInfo layer, GraphMapper mapper, Node2 left, Node2 right) {
        // A null neighbour, at the end of a layer, adds nothing.
        double a = left == null || !overhangs.containsKey(left) ? 0 : overhangs.get(left)[1];
        double b = right == null || !overhangs.containsKey(right) ? 0 : overhangs.get(right)[0];
        // For example, overhangs of 4 and 6 need 6 in compact mode and 10 otherwise.
        return compact ? Math.max(a, b) : a + b;
    }

    public void finish(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
        overhangs.clear();
    }
}
