/*
 * Combines several spacing stages into one minimum distance between neighbouring nodes of a layer.
 * prepare pushes the configured distances and compact mode into the spacing policy, sequencer and
 * labeler and prepares all four sub-stages. computeSeparation then queries them for each node
 * pair, and finish passes the end of the run to each. After the first choice between sequencer and
 * spacing policy, the labeler, edge router and border-label stages can only raise the value, and a
 * bend cost taken from each edge's EdgeSettings is added on top.
 */
package app.layout.hier;

import app.base.Graph;
import app.base.Node2;
import app.base.Provider;
import app.graph.LayoutGraph;

/**
 * Computes the separation of neighbouring nodes by combining several spacing stages.
 */
public class IncrementalLayouter implements LayoutStage {
    /**
     * Divisor applied to each edge's label spacing in computeBendCost.
     */
    private static final double SQRT2 = Math.sqrt(2.0D);

    private double layerDistance = 30.0D;

    private double nodeDistance = 15.0D;

    private double edgeDistance = 20.0D;

    /**
     * When false, computeSeparation does not ask the sequencer.
     */
    private boolean enabled = true;

    private boolean compactMode;

    /**
     * Read in prepare from the graph's min-border-line-distance provider; when no provider is
     * registered it keeps its earlier value, which is 0 on a new instance.
     */
    private double minBorderDistance;

    private SpacingPolicy spacingPolicy = new SpacingPolicy();

    private Sequencer sequencer = new Sequencer();

    private Labeler labeler = new Labeler();

    private EdgeRouter edgeRouter = new EdgeRouter();

    private boolean cutEdges;

    @Override
    public void prepare(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
        // The distances are set before each sub-stage's prepare so that prepare sees them. The
        // sequencer gets the larger of edge and node distance, e.g. 20 and 15 give 20.
        spacingPolicy.setSmallSpacing(this.getEdgeDistance());
        spacingPolicy.setLongEdgeSpacing(this.getLayerDistance());
        spacingPolicy.setNodeSpacing(this.getNodeDistance());
        spacingPolicy.setOrthogonalRouting(this.isCompactMode());
        spacingPolicy.prepare(graph, layers, mapper);
        sequencer.setSpacing(Math.max(this.getEdgeDistance(), this.getNodeDistance()));
        sequencer.prepare(graph, layers, mapper);
        labeler.prepare(graph, layers, mapper);
        // Unlike the other settings, the labeler's compact flag is set after its prepare.
        labeler.setCompact(this.isCompactMode());
        edgeRouter.prepare(graph, layers, mapper);
        Provider provider = graph.getProvider("y.layout.hierarchic.incremental.HierarchicLayouter.minBorderLineDist");
        if (provider != null) {
            minBorderDistance = provider.getDouble(graph);
        }

    }

    @Override
    public void finish(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
        spacingPolicy.finish(graph, layers, mapper);
        sequencer.finish(graph, layers, mapper);
        labeler.finish(graph, layers, mapper);
        edgeRouter.finish(graph, layers, mapper);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public void setCompactMode(boolean compactMode) {
        // Forwarded at once, so a change between runs reaches the spacing policy and labeler
        // without waiting for prepare.
        this.compactMode = compactMode;
        if (spacingPolicy != null) {
            spacingPolicy.setOrthogonalRouting(compactMode);
        }

        if (labeler != null) {
            labeler.setCompact(compactMode);
        }

    }

    /**
     * Extra separation for nodes of types 2, 3, 8 and 9 whose edge settings
     * have the matching port mode set to 1.
     */
    private double computeBendCost(LayoutGraph graph, GraphMapper mapper, Node2 left, Node2 right) {
        double cost = 0.0D;
        int matches;
        double spacing;
        // The left node counts only when its layout flags are 2, 3, 8 or 9, its edge has settings,
        // and it lies at a smaller position than its source node.
        if (left != null) {
            LayoutContext leftContext = mapper.getNodeInfo(left);
            byte leftFlags = leftContext.getFlags();
            boolean leftBoth = leftFlags == 8 || leftFlags == 9;
            if (leftBoth || leftFlags == 3 || leftFlags == 2) {
                Node2 leftSource = leftContext.getSourceNode();
                EdgeSettings leftSettings = mapper.getEdgeInfo(leftContext.getEdge()).getLayer();
                if (leftSettings != null && mapper.getNodeInfo(left).getPosition() < mapper.getNodeInfo(leftSource).getPosition()) {
                    ModeOptions leftPorts = leftSettings.getPortSettings();
                    // Each flag checks its own mode: 8 and 9 the second mode, 3 the fifth and 2
                    // the third. With the modes configure writes (third 0 or 2, the rest 0), none
                    // of them equals 1.
                    matches = leftBoth && leftPorts.getSecondMode() == 1 || leftFlags == 3 && leftPorts.getFifthMode() == 1 || leftFlags == 2 && leftPorts.getThirdMode() == 1 ? 1 : 0;
                    if (matches != 0) {
                        // The cost is the label spacing divided by the square root of 2, never
                        // below 0, and doubled for flags 8 and 9; e.g. label spacing 20 gives
                        // about 14.14, or 28.28 for a flag 8 node.
                        spacing = Math.max(0.0D, leftSettings.getLabelSpacing() / SQRT2);
                        cost += leftBoth ? 2.0D * spacing : spacing;
                    }
                }
            }
        }

        LayoutContext rightContext;
        // Mirror of the left case: here the right node counts when it lies at a larger position
        // than its source node.
        if (right != null) {
            rightContext = mapper.getNodeInfo(right);
            byte rightFlags = rightContext.getFlags();
            boolean rightBoth = rightFlags == 8 || rightFlags == 9;
            if (rightBoth || rightFlags == 3 || rightFlags == 2) {
                Node2 rightSource = rightContext.getSourceNode();
                EdgeSettings rightSettings = mapper.getEdgeInfo(rightContext.getEdge()).getLayer();
                if (rightSettings != null && mapper.getNodeInfo(right).getPosition() > mapper.getNodeInfo(rightSource).getPosition()) {
                    ModeOptions rightPorts = rightSettings.getPortSettings();
                    matches = rightBoth && rightPorts.getSecondMode() == 1 || rightFlags == 3 && rightPorts.getFifthMode() == 1 || rightFlags == 2 && rightPorts.getThirdMode() == 1 ? 1 : 0;
                    if (matches != 0) {
                        spacing = Math.max(rightSettings.getLabelSpacing() / SQRT2, 0.0D);
                        cost += rightBoth ? 2.0D * spacing : spacing;
                    }
                }
            }
        }

        return cost;
    }

    /**
     * Separation required by the border labels of the graph, if there are any.
     */
    private static double computeCrossingCost(LayoutGraph graph, GraphMapper mapper, Node2 left, Node2 right) {
        // BorderLabels.of returns null when the graph has no border labels, which adds no
        // separation.
        BorderLabels labels = BorderLabels.of((Graph) graph);
        return labels == null ? 0.0D : labels.computeCrossingCost(graph, mapper, left, right);
    }

    @Override
    public double computeSeparation(LayoutGraph graph, LayerNodeInfo layer, GraphMapper mapper, Node2 left, Node2 right) {
        int flag = Constants.FLAG;
        LayoutContext leftContext = left != null ? mapper.getNodeInfo(left) : null;
        LayoutContext rightContext = right != null ? mapper.getNodeInfo(right) : null;
        // When only one neighbour exists and it carries flags 15, the edge distance is returned at
        // once and no stage is asked.
        if ((left == null || right == null) && (left != null && leftContext.getFlags() == 15 || right != null && rightContext.getFlags() == 15)) {
            return this.getEdgeDistance();
        } else {
            // With cutEdges set, two nodes whose order items have different indices get no
            // separation at all.
            if (cutEdges && left != null && right != null) {
                LayoutContext first = leftContext;
                LayoutContext second = rightContext;
                LayoutItem firstOrder = first.getOrder();
                LayoutItem secondOrder = second.getOrder();
                if (firstOrder != null && secondOrder != null && firstOrder.getIndex() != secondOrder.getIndex()) {
                    return 0.0D;
                }
            }

            // Port-aligned pairs skip the sequencer, as does a disabled instance; its value is
            // then 0.
            boolean portAligned = PortSpacing.appliesTo(graph, mapper, left, right, compactMode);
            double sequencerSeparation = !portAligned && enabled ? sequencer.computeSeparation(graph, layer, mapper, left, right) : 0.0D;
            double separation;
            // Only a sequencer value strictly between 0 and the edge distance enters this branch;
            // 0 or a value of at least the edge distance goes straight to the spacing policy.
            if (sequencerSeparation > 0.0D && sequencerSeparation < this.getEdgeDistance()) {
                separation = sequencerSeparation;
                if (flag != 0) {
                    separation = spacingPolicy.computeSeparation(graph, layer, mapper, left, right);
                }
            } else {
                separation = spacingPolicy.computeSeparation(graph, layer, mapper, left, right);
            }

            double extra = labeler.computeSeparation(graph, layer, mapper, left, right);
            labelCheck:
            {
                // Port-aligned pairs need at least the minimum border distance plus the label
                // extra, e.g. border 10 and extra 5 give at least 15.
                if (portAligned) {
                    separation = Math.max(separation, minBorderDistance + extra);
                    if (flag == 0) {
                        break labelCheck;
                    }
                }

                // Otherwise a positive label extra is added to the larger of the current
                // separation and the border distance: separation 15, border 10 and extra 5 give
                // 20, while border 30 gives 35.
                if (extra > 0.0D) {
                    separation = Math.max(separation, Math.max(minBorderDistance, separation) + extra);
                }
            }

            // The edge router and the border labels only raise the separation to their own value,
            // and only when that value is positive.
            extra = edgeRouter.computeSeparation(graph, layer, mapper, left, right);
            if (extra > 0.0D) {
                separation = Math.max(separation, extra);
            }

            extra = computeCrossingCost(graph, mapper, left, right);
            if (extra > 0.0D) {
                separation = Math.max(separation, extra);
            }

            // The bend cost is added rather than compared, so it widens the gap on top of all
            // stages.
            separation += computeBendCost(graph, mapper, left, right);
            return separation;
        }
    }

    public double getLayerDistance() {
        return layerDistance;
    }

    public void setLayerDistance(double layerDistance) {
        this.layerDistance = layerDistance;
    }

    public double getNodeDistance() {
        return nodeDistance;
    }

    public void setNodeDistance(double nodeDistance) {
        this.nodeDistance = nodeDistance;
    }

    public double getEdgeDistance() {
        return edgeDistance;
    }

    public void setEdgeDistance(double edgeDistance) {
        this.edgeDistance = edgeDistance;
    }

    public void setCutEdges(boolean cutEdges) {
        this.cutEdges = cutEdges;
    }

    public boolean isCutEdges() {
        return cutEdges;
    }
}
