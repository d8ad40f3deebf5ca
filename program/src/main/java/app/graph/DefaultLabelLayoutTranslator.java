package app.graph;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.ValueMap;

/**
 * Turns the labels of a graph into the label data that layouters read, and back: before its core
 * runs, each edge label (when edge labels are on) and node label (when node labels are on) becomes
 * a {@link LabelPlacementInfo} under {@link LabelLayoutKey#EDGE_LABEL_KEY} or
 * {@link LabelLayoutKey#NODE_LABEL_KEY} (node labels relative to the node's centre); after the
 * core, edge labels take the places given there when edge label placement is on. The data is
 * removed again after.
 */
public class DefaultLabelLayoutTranslator extends AbstractLabelLayouter {
    private boolean edgeLabelsEnabled;
    private boolean edgeLabelPlacement;
    private boolean nodeLabelsEnabled;

    public void setEdgeLabelsEnabled(boolean enabled) { edgeLabelsEnabled = enabled; }

    public boolean isEdgeLabelsEnabled() { return edgeLabelsEnabled; }

    public void setEdgeLabelPlacement(boolean enabled) { edgeLabelPlacement = enabled; }

    public boolean isEdgeLabelPlacement() { return edgeLabelPlacement; }

    public void setNodeLabelsEnabled(boolean enabled) { nodeLabelsEnabled = enabled; }

    public boolean isNodeLabelsEnabled() { return nodeLabelsEnabled; }

    public boolean accepts(LayoutGraph graph) { return acceptsCore(graph); }

    public void layoutGraph(LayoutGraph graph) {
        // Both maps are made on every run, but only the enabled ones are registered, and only
        // those are removed in finally.
        ValueMap.Edges edgeInfos = new ValueMap.Edges(null);
        ValueMap.Nodes nodeInfos = new ValueMap.Nodes(null);
        if (edgeLabelsEnabled) {
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                LabelCandidate[] labels = graph.getEdgeLabels(ec.edge());
                LabelPlacementInfo[] infos = new LabelPlacementInfo[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    infos[i] = new LabelPlacementInfo(new app.geom.Point2(labels[i].getBox()), labels[i].getSideConstraints());
                }
                edgeInfos.set(ec.edge(), infos);
            }
            graph.setDataProvider(LabelLayoutKey.EDGE_LABEL_KEY, edgeInfos);
        }
        if (nodeLabelsEnabled) {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node2 v = nc.node();
                EdgeLabel[] labels = graph.getNodeLabels(v);
                LabelPlacementInfo[] infos = new LabelPlacementInfo[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    app.geom.Point2 box = new app.geom.Point2(labels[i].getBox());
                    // Node label boxes become relative to the node's centre: centre (100, 50) and
                    // a box at (110, 40) give (10, -10). Edge label boxes keep their place.
                    box.setLocation(box.getX() - graph.getCenterX(v), box.getY() - graph.getCenterY(v));
                    // Node labels carry no side preferences, so each gets fresh constraints.
                    infos[i] = new LabelPlacementInfo(box, new LabelSideConstraints());
                }
                nodeInfos.set(v, infos);
            }
            graph.setDataProvider(LabelLayoutKey.NODE_LABEL_KEY, nodeInfos);
        }
        // finally drops the label data even when the core or the post-processing throws.
        try {
            layoutCore(graph);
            // Runs after the core, while the edge data is still registered, and only when edge
            // labels are on as well.
            if (edgeLabelsEnabled && edgeLabelPlacement) new LabelPostProcessor().apply(graph);
        } finally {
            if (edgeLabelsEnabled) graph.removeDataProvider(LabelLayoutKey.EDGE_LABEL_KEY);
            if (nodeLabelsEnabled) graph.removeDataProvider(LabelLayoutKey.NODE_LABEL_KEY);
        }
    }
}
