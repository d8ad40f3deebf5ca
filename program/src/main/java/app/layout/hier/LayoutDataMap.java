package app.layout.hier;

import app.base.Edge;
import app.base.Node2;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The node and edge data of a layered layout run. A node or edge met for the first time gets
 * plain data: a node of the graph (kind 0), an edge standing for itself; dummies get theirs from
 * the LayeringStrategy that creates them.
 */
public class LayoutDataMap implements GraphMapper {
    private final Map<Node2, LayoutContext> nodes = new IdentityHashMap<>();
    private final Map<Edge, LayoutEntity> edges = new IdentityHashMap<>();

    public LayoutContext getNodeInfo(Node2 node) {
        // A null node gives null and stores nothing. The first call for a node creates and keeps
        // its data, so later calls return the same object. Nodes are matched by identity, not
        // equals.
        return node == null ? null : nodes.computeIfAbsent(node, n -> new Constants.NodeInfo((byte) 0, n));
    }

    public LayoutEntity getEdgeInfo(Edge edge) {
        return edge == null ? null : edges.computeIfAbsent(edge, e -> new Constants.PlainEdgeData((byte) 0, null, e.source(), e.target()));
    }

    /**
     * Replaces any data, including defaults that an earlier get created.
     */
    public void setNodeInfo(Node2 node, LayoutContext data) { nodes.put(node, data); }

    public void setEdgeInfo(Edge edge, LayoutEntity data) { edges.put(edge, data); }
}
