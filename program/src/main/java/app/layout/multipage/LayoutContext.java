/*
 * Keeps the bookkeeping that links elements of an input graph to elements built in a separate
 * working graph. The constructor walks the input graph once. It stores a NodeInfo, EdgeInfo,
 * BendInfo or LabelInfo record for every node, edge, node label and edge label, and indexes nodes
 * and edges by their provider keys for findNodeForKey and findEdgeForKey. setGraph must supply the
 * working graph before createNodeFor or createEdgeBetween build elements in it and bind them back
 * to original keys through bindNode and bindEdge. registerNodeKey and registerEdgeKey fill a
 * second pair of maps, which findNode and findEdge read.
 */
package app.layout.multipage;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.graph.EdgeLabel;
import app.graph.LabelCandidate;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import app.layout.grouping.ConflictIndex;
import app.util.EdgeMaps;

import java.util.HashMap;

public class LayoutContext implements LayoutDataProvider {
    private EdgeDoubleMap edgeData;
    private NodeIntMap nodeData;
    private HashMap labelData;
    private HashMap portData;
    private HashMap nodesByKey;
    private HashMap registeredNodes;
    private HashMap registeredEdges;
    private HashMap edgesByKey;
    private LayoutGraph graph;
    private HashMap bindings;
    private MultiPageLayouter owner;

    /**
     * The node, node label, edge and edge label ID providers are used without null checks, so each
     * must be registered whenever the graph has matching elements. Only the cluster provider is
     * optional; when it is absent the cluster key is null. With duplicate keys, the later element
     * stays in the key index.
     */
    LayoutContext(LayoutGraph graph, MultiPageLayouter owner) {
        this.owner = owner;
        this.bindings = new HashMap();
        this.nodeData = EdgeMaps.createNodeMap();
        this.labelData = new HashMap();
        this.nodesByKey = new HashMap();
        this.registeredNodes = new HashMap();
        this.registeredEdges = new HashMap();
        // Supplies each node's parent for its NodeInfo and is disposed as soon as the node pass
        // ends, before edges are visited.
        ConflictIndex conflicts = new ConflictIndex(graph);
        Provider keys = graph.getDataProvider(MultiPageLayouter.NODE_ID_DPKEY);
        Provider labelKeys = graph.getDataProvider(MultiPageLayouter.NODE_LABEL_ID_DPKEY);
        Provider clusterKeys = graph.getDataProvider(MultiPageLayouter.NODE_CLUSTER_ID_DPKEY);

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            Object key = keys.get(n);
            this.nodesByKey.put(key, n);
            Object clusterKey = clusterKeys == null ? null : clusterKeys.get(n);
            this.setNodeData(n, new MultiPageLayouter.NodeInfo(n, key, conflicts.getParent(n), clusterKey, this));

            EdgeLabel[] nodeLabels = graph.getNodeLabels((Object) n);
            for (int i = 0; i < nodeLabels.length; ++i) {
                this.setLabelData(nodeLabels[i], new MultiPageLayouter.BendInfo(nodeLabels[i], labelKeys.get(nodeLabels[i])));
            }
        }

        conflicts.dispose();
        // The edge-side maps are created only here, so setEdgeData and setPortData would drop
        // values if called before this point.
        this.edgeData = EdgeMaps.createEdgeMap();
        this.portData = new HashMap();
        this.edgesByKey = new HashMap();
        keys = graph.getDataProvider(MultiPageLayouter.EDGE_ID_DPKEY);
        labelKeys = graph.getDataProvider(MultiPageLayouter.EDGE_LABEL_ID_DPKEY);

        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Object key = keys.get(e);
            this.edgesByKey.put(key, e);
            this.setEdgeData(e, new MultiPageLayouter.EdgeInfo(e, key, (byte) 0, this));
            LabelCandidate[] ports = graph.getEdgeLabels((Object) e);

            for (int i = 0; i < ports.length; ++i) {
                this.setPortData(ports[i], new MultiPageLayouter.LabelInfo(ports[i], labelKeys.get(ports[i])));
            }
        }
    }

    /**
     * Adds the edge to the graph returned by getGraph, not to the graph given to the constructor;
     * a null key leaves the edge unbound.
     */
    public Edge createEdgeBetween(Node2 source, Node2 target, Object key) {
        Edge e = this.getGraph().createEdge(source, target);
        if (key != null) {
            this.bindEdge(e, key);
        }
        return e;
    }

    public Node2 createNodeFor(Object key) {
        Node2 n = this.getGraph().createNode();
        if (key != null) {
            this.bindNode(n, key);
        }
        return n;
    }

    /**
     * Appends label to the end of the node's label array by rebuilding the array one slot longer;
     * nodes whose graph is not a LabelLayoutGraph are left unchanged.
     */
    public void addNodeLabel(EdgeLabel label, Node2 node) {
        if (node.graph() instanceof LabelLayoutGraph) {
            EdgeLabel[] old = ((LabelLayoutGraph) node.graph()).getNodeLabelLayouts(node);
            EdgeLabel[] elabels = new EdgeLabel[old.length + 1];
            System.arraycopy(old, 0, elabels, 0, old.length);
            elabels[old.length] = label;
            ((LabelLayoutGraph) node.graph()).setNodeLabelLayouts(node, elabels);
        }
    }

    /**
     * Rebuilds the node's label array without any entry equal to label and keeps the order of the
     * rest. Returns true if at least one entry matched. The array is written back even when
     * nothing matched, and graphs that are not a LabelLayoutGraph give false.
     */
    public boolean removeNodeLabel(EdgeLabel label, Node2 node) {
        boolean found = false;
        if (node.graph() instanceof LabelLayoutGraph) {
            EdgeLabel[] old = ((LabelLayoutGraph) node.graph()).getNodeLabelLayouts(node);
            BendList remained = new BendList();

            for (int i = 0; i < old.length; ++i) {
                if (!old[i].equals(label)) {
                    remained.add(old[i]);
                } else {
                    found = true;
                }
            }

            EdgeLabel[] elabels = new EdgeLabel[remained.size()];
            int i = 0;

            for (Cursor2 c = remained.cursor(); c.ok(); c.next()) {
                elabels[i] = (EdgeLabel) c.current();
                ++i;
            }

            ((LabelLayoutGraph) node.graph()).setNodeLabelLayouts(node, elabels);
        }

        return found;
    }

    /**
     * Same removal as removeNodeLabel, applied to the edge's label candidates.
     */
    public boolean removeEdgePort(LabelCandidate port, Edge edge) {
        boolean found = false;
        if (edge.graph() instanceof LabelLayoutGraph) {
            LabelCandidate[] old = ((LabelLayoutGraph) edge.graph()).getEdgeLabelLayouts(edge);
            BendList remained = new BendList();

            for (int i = 0; i < old.length; ++i) {
                if (!old[i].equals(port)) {
                    remained.add(old[i]);
                } else {
                    found = true;
                }
            }

            LabelCandidate[] elabels = new LabelCandidate[remained.size()];
            int i = 0;

            for (Cursor2 c = remained.cursor(); c.ok(); c.next()) {
                elabels[i] = (LabelCandidate) c.current();
                ++i;
            }

            ((LabelLayoutGraph) edge.graph()).setEdgeLabelLayouts(edge, elabels);
        }

        return found;
    }

    /**
     * Edge counterpart of addNodeLabel: appends port as the last candidate.
     */
    public void addEdgePort(LabelCandidate port, Edge edge) {
        if (edge.graph() instanceof LabelLayoutGraph) {
            LabelCandidate[] old = ((LabelLayoutGraph) edge.graph()).getEdgeLabelLayouts(edge);
            LabelCandidate[] elabels = new LabelCandidate[old.length + 1];
            System.arraycopy(old, 0, elabels, 0, old.length);
            elabels[old.length] = port;
            ((LabelLayoutGraph) edge.graph()).setEdgeLabelLayouts(edge, elabels);
        }
    }

    /**
     * Records key as the binding of n. Only when key names no node of the input graph does it go
     * further: if key is itself a bound element, n is rebound to that element's key; otherwise the
     * node registered for key is mapped to n. For example, if node a was bound to k and k names no
     * input node, bindNode(b, a) leaves b bound to k, and k is then resolved the same way.
     */
    void bindNode(Node2 n, Object key) {
        this.bindings.put(n, key);
        if (this.findNodeForKey(key) == null) {
            // a key bound to another key is followed to that key
            if (this.lookupBinding(key) != null) {
                this.bindNode(n, this.lookupBinding(key));
                return;
            }

            MultiPageLayouter.mapNode(this.findNode(key), n);
        }

    }

    /**
     * Edge twin of bindNode: it follows chained bindings the same way and maps through findEdge.
     */
    void bindEdge(Edge e, Object key) {
        this.bindings.put(e, key);
        if (this.findEdgeForKey(key) == null) {
            // a key bound to another key is followed to that key
            if (this.lookupBinding(key) != null) {
                this.bindEdge(e, this.lookupBinding(key));
                return;
            }

            MultiPageLayouter.mapEdge(this.findEdge(key), e);
        }

    }

    /**
     * Node and edge bindings share this map, keyed by the element itself.
     */
    Object lookupBinding(Object elementToBeContained) {
        return this.bindings.get(elementToBeContained);
    }

    public LayoutGraph getGraph() {
        return this.graph;
    }

    public MultiPageLayouter getOwner() {
        return this.owner;
    }

    /**
     * Sets the working graph that getGraph returns; until then getGraph returns null.
     */
    void setGraph(LayoutGraph graph) {
        this.graph = graph;
    }

    /**
     * A later registration for the same key replaces the earlier node.
     */
    void registerNodeKey(Node2 node, Object key) {
        this.registeredNodes.put(key, node);
    }

    void registerEdgeKey(Edge edge, Object key) {
        this.registeredEdges.put(key, edge);
    }

    /**
     * Reads only explicit registrations; keys from the input graph are looked up through
     * findNodeForKey instead.
     */
    public Node2 findNode(Object key) {
        return (Node2) this.registeredNodes.get(key);
    }

    public Edge findEdge(Object key) {
        return (Edge) this.registeredEdges.get(key);
    }

    /**
     * A non-null node must have a data record, because the record's key is read without a null
     * check.
     */
    Object getNodeKey(Node2 node) {
        if (node == null) {
            return null;
        } else {
            ElementInfo ci = this.getNodeData(node);
            return ci.getKey();
        }
    }

    /**
     * A null key returns null at once instead of being looked up.
     */
    public Node2 findNodeForKey(Object key) {
        return key == null ? null : (Node2) this.nodesByKey.get(key);
    }

    public Edge findEdgeForKey(Object key) {
        return key == null ? null : (Edge) this.edgesByKey.get(key);
    }

    public PortData getPortData(LabelCandidate candidate) {
        return this.portData != null ? (PortData) this.portData.get(candidate) : null;
    }

    public LabelPlacement getLabelData(EdgeLabel label) {
        return this.labelData != null ? (LabelPlacement) this.labelData.get(label) : null;
    }

    /**
     * Stores nothing while the map is absent; the other setters and getters use the same guard.
     */
    void setLabelData(EdgeLabel label, LabelPlacement value) {
        if (this.labelData != null) {
            this.labelData.put(label, value);
        }

    }

    void setPortData(LabelCandidate candidate, PortData value) {
        if (this.portData != null) {
            this.portData.put(candidate, value);
        }

    }

    void setEdgeData(Edge edge, EdgeData value) {
        if (this.edgeData != null) {
            this.edgeData.set(edge, value);
        }

    }

    void setNodeData(Node2 node, ElementInfo value) {
        if (this.nodeData != null) {
            this.nodeData.set(node, value);
        }

    }

    public ElementInfo getNodeData(Node2 node) {
        return this.nodeData != null ? (ElementInfo) this.nodeData.get(node) : null;
    }

    public EdgeData getEdgeData(Edge edge) {
        return this.edgeData != null ? (EdgeData) this.edgeData.get(edge) : null;
    }
}
