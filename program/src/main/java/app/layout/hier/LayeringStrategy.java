package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;

/**
 * Makes the dummy nodes and edges of a layered layout and their data: the nodes of long edges in
 * the layers they cross, the ports of group nodes, the links between border nodes, and port
 * constraints on edge ends.
 */
public class LayeringStrategy {
    /** Kind of a node of a long edge. */
    static final byte LONG_EDGE_NODE = 1;
    /** Kinds of the nodes at the begin and the end of a group in a layer, and of a port of a group node. */
    static final byte GROUP_BEGIN = 12, GROUP_END = 13, GROUP_PORT = 15;

    private final LayoutGraph graph;
    private final LayoutDataMap data;

    public LayeringStrategy(LayoutGraph graph, LayoutDataMap data) {
        this.graph = graph;
        this.data = data;
    }

    private Constants.NodeInfo createNode(byte kind, LayerNodeInfo layer) {
        Node2 node = graph.createNode();
        // Every node made here starts at size 1 by 1.
        graph.setSize(node, 1, 1);
        Constants.NodeInfo info = new Constants.NodeInfo(kind, node);
        // Layer.addNode writes layer and position into the data its mapper holds for the node, so
        // the data is set first. Set afterwards in this same map, it would replace the data that
        // got them.
        data.setNodeInfo(node, info);
        if (layer != null) {
            layer.addNode(node);
        }
        return info;
    }

    /** A node of the long edge in the given layer, in the given order (or none). */
    public Node2 createDummyNode(LayerNodeInfo layer, Edge edge, LayoutItem order) {
        Constants.NodeInfo info = createNode(LONG_EDGE_NODE, layer);
        info.setAssociated(null, edge);
        info.setOrder(order);
        return (Node2) info.getData();
    }

    /**
     * An edge from source to target that stands for the given edge. It takes over the port
     * constraint of the edge's source end where it starts there (atSource), of its target end where
     * it ends there (atTarget), and the edge's direction, settings and distances.
     */
    public Edge createDummyEdge(Node2 source, Node2 target, Edge edge, boolean atSource, boolean atTarget) {
        Edge dummy = graph.createEdge(source, target);
        LayoutEntity original = data.getEdgeInfo(edge);
        // The piece keeps the kind of the edge it stands for, and records that edge.
        Constants.PlainEdgeData info = new Constants.PlainEdgeData(original.getKind(), edge, source, target);
        // Only a piece that touches an end of the original edge takes over that end's constraint.
        // Inner pieces of a split edge get none.
        info.setEndConstraint(true, atSource ? original.getSourcePort() : null);
        info.setEndConstraint(false, atTarget ? original.getTargetPort() : null);
        // The candidate lists follow the same rule as the constraints.
        info.setCandidates(atSource ? original.getIncomingEdges() : null, atTarget ? original.getOutgoingEdges() : null);
        info.setReversed(original.isReversed());
        info.setSettings(original.getLayer());
        info.setMinDistances(original.getMinDistances());
        data.setEdgeInfo(dummy, info);
        return dummy;
    }

    /** A port of the group node in the given layer, for the edge; it belongs to the group's cluster. */
    public Node2 createPortNode(Node2 group, ClusterData cluster, LayerNodeInfo layer, Edge edge) {
        Constants.NodeInfo info = createNode(GROUP_PORT, layer);
        info.setRelatedNode(group);
        // Without a cluster, the port belongs to the group node itself.
        info.setGroupNode(cluster == null ? group : cluster.groupNode);
        info.setAssociated(null, edge);
        return (Node2) info.getData();
    }

    /** The node at the begin (or end) of the group's members in the layer. */
    Node2 createBorderNode(Node2 group, LayerNodeInfo layer, boolean begin) {
        Constants.NodeInfo info = createNode(begin ? GROUP_BEGIN : GROUP_END, layer);
        info.setRelatedNode(group);
        info.setGroupNode(group);
        return (Node2) info.getData();
    }

    /** Links two nodes, such as the border nodes of one group in consecutive layers. */
    public Edge connect(Node2 source, Node2 target) {
        Edge edge = graph.createEdge(source, target);
        // A link has kind 0 and stands for no edge.
        data.setEdgeInfo(edge, new Constants.PlainEdgeData((byte) 0, null, source, target));
        return edge;
    }

    /** Sets the port constraint of the edge's source end (atSource) or target end. */
    public void setConstraint(Edge edge, boolean atSource, LabelSelection constraint) {
        ((Constants.PlainEdgeData) data.getEdgeInfo(edge)).setEndConstraint(atSource, constraint);
    }
}
