/*
 * Lookup contract that returns the data record for a node, edge, node label or edge label
 * candidate.
 */
package app.layout.multipage;

import app.base.Edge;
import app.base.Node2;
import app.graph.EdgeLabel;
import app.graph.LabelCandidate;

public interface LayoutDataProvider {
    ElementInfo getNodeData(Node2 node);

    EdgeData getEdgeData(Edge edge);

    LabelPlacement getLabelData(EdgeLabel label);

    PortData getPortData(LabelCandidate candidate);
}
