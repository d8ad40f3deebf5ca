/*
 * Looks up layout data for graph nodes and edges, and its default methods are only further names
 * that forward to getNodeInfo or getEdgeInfo.
 */
package app.layout.hier;

import app.base.Edge;
import app.base.Node2;

public interface GraphMapper {
    /**
     * Maps graph elements to their layout data.
     */
    LayoutContext getNodeInfo(Node2 node);

    LayoutEntity getEdgeInfo(Edge edge);

    default LayoutContext getNodeData(Node2 node) { return getNodeInfo(node); }

    default LayoutContext get(Node2 node) { return getNodeInfo(node); }

    default LayoutEntity getEdgeData(Edge edge) { return getEdgeInfo(edge); }
}
