package app.layout.multipage;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Rect;
import app.graph.EdgeLabel;
import app.graph.LabelCandidate;
import app.graph.LabelLayoutGraph;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.MutableLabelCandidate;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits a graph that is too large for one page into pages. Nodes go onto a page in breadth-first
 * order while the page, laid out by the core layouter, still fits the maximal page size; an edge
 * whose ends lie on one page is copied onto it, any other edge becomes a connector pair: on each
 * of its nodes' pages a connector node for the far end and the half of the edge that leads there
 * (made by the element factory, a {@link LayoutStrategy}). The input graph stays as it is; its
 * nodes, edges and labels must carry ids under the {@code *_ID_DPKEY} keys, which the pages keep
 * (see {@link LayoutContextList} for the result).
 */
public class MultiPageLayouter {
    /**
     * Each page graph gets its own map under this same key, so id lookups work on pages as on the
     * input.
     */
    public static final Object NODE_ID_DPKEY = "MultiPageLayouter.NODE_ID_DPKEY";
    public static final Object NODE_LABEL_ID_DPKEY = "MultiPageLayouter.NODE_LABEL_ID_DPKEY";
    /** Optional: a cluster id per node. */
    public static final Object NODE_CLUSTER_ID_DPKEY = "MultiPageLayouter.NODE_CLUSTER_ID_DPKEY";
    public static final Object EDGE_ID_DPKEY = "MultiPageLayouter.EDGE_ID_DPKEY";
    public static final Object EDGE_LABEL_ID_DPKEY = "MultiPageLayouter.EDGE_LABEL_ID_DPKEY";

    private LabelLayouter coreLayouter;
    /**
     * The default factory for connector nodes and edge halves.
     */
    private LayoutStrategy elementFactory = new NodeLayoutHelper();
    /**
     * The default is 1000 by 1000; fits compares the bounds, labels included, against it.
     */
    private NodeLabelData maximalPageSize = new NodeLabelData(1000, 1000);

    /** With a null core the pages keep the input's coordinates. */
    public MultiPageLayouter(LabelLayouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    public LabelLayouter getCoreLayouter() { return coreLayouter; }

    public void setCoreLayouter(LabelLayouter coreLayouter) { this.coreLayouter = coreLayouter; }

    public LayoutStrategy getElementFactory() { return elementFactory; }

    public void setElementFactory(LayoutStrategy elementFactory) { this.elementFactory = elementFactory; }

    public NodeLabelData getMaximalPageSize() { return maximalPageSize; }

    public void setMaximalPageSize(NodeLabelData size) { this.maximalPageSize = size; }

    /** The pages of the graph, each a laid out {@link LabelLayoutGraph}. A node too large for a page alone gets a page of its own. */
    public LayoutContextList calcLayout(LayoutGraph graph) {
        // One context serves all pages; buildPage points it at each page in turn.
        LayoutContext context = new LayoutContext(graph, this);
        ArrayList pages = new ArrayList();
        List<Node2> order = breadthFirst(graph);
        // Each page starts with one node and takes the next nodes in breadth-first order until a
        // larger page would not fit. A lone node is always kept, so a node too large still gets
        // its own page and the loop always advances.
        for (int first = 0; first < order.size(); ) {
            int end = first + 1;
            LayoutGraph page = buildPage(graph, context, order.subList(first, end));
            while (end < order.size()) {
                // Every candidate is built and laid out anew, so a page of n nodes takes about n
                // layouts.
                LayoutGraph larger = buildPage(graph, context, order.subList(first, end + 1));
                if (!fits(larger)) break;
                page = larger;
                end++;
            }
            // A page node shares its data object with its input node, so this records the input
            // node's page. Connector nodes record the page they are on.
            for (NodeCursor nc = page.nodes(); nc.ok(); nc.next()) {
                ((NodeInfo) context.getNodeData(nc.node())).index = pages.size();
            }
            pages.add(page);
            first = end;
        }
        // The last page built may be a rejected candidate, so the context is detached from it.
        context.setGraph(null);
        return new LayoutContextList(pages, context);
    }

    /** Each connected part from its first node on, neighbours (either way) in the order of their edges. */
    private static List<Node2> breadthFirst(LayoutGraph graph) {
        List<Node2> order = new ArrayList<>();
        Set<Node2> seen = new HashSet<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            // Nodes are marked when queued, so each is queued once.
            if (!seen.add(nc.node())) continue;
            ArrayDeque<Node2> queue = new ArrayDeque<>();
            queue.add(nc.node());
            while (!queue.isEmpty()) {
                Node2 v = queue.poll();
                order.add(v);
                // All edges are scanned for each node, so the time grows with nodes times edges;
                // both directions count as neighbours.
                for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    // A self-loop yields v itself, which is already seen.
                    Node2 w = e.source() == v ? e.target() : e.target() == v ? e.source() : null;
                    if (w != null && seen.add(w)) queue.add(w);
                }
            }
        }
        return order;
    }

    /** A page with copies of the nodes, their edges and connector pairs for the edges that leave it, laid out. */
    private LayoutGraph buildPage(LayoutGraph graph, LayoutContext context, List<Node2> nodes) {
        LabelLayoutGraph page = new LabelLayoutGraph();
        NodeIntMap nodeIds = page.createNodeMap();
        EdgeDoubleMap edgeIds = page.createEdgeMap();
        page.addDataProvider(NODE_ID_DPKEY, nodeIds);
        page.addDataProvider(EDGE_ID_DPKEY, edgeIds);
        // The element factory makes its nodes and edges in the context's graph, so the context
        // must point at this page first.
        context.setGraph(page);
        Map<Node2, Node2> copies = new HashMap<>();
        for (Node2 v : nodes) {
            Object key = context.getNodeKey(v);
            Node2 c = context.createNodeFor(key);
            nodeIds.set(c, key);
            page.setSize(c, graph.getWidth(v), graph.getHeight(v));
            // Copies keep the input size and center, which stay when no layouter runs.
            page.setCenter(c, graph.getCenterX(v), graph.getCenterY(v));
            // The page node shares the input node's data object rather than getting a new one.
            context.setNodeData(c, context.getNodeData(v));
            EdgeLabel[] labels = graph.getNodeLabels(v);
            for (int i = 0; i < labels.length; i++) NodeLayoutHelper.createLabelCopy(labels[i], c, context);
            copies.put(v, c);
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node2 s = copies.get(e.source()), t = copies.get(e.target());
            // Edges with neither end on the page are left out.
            if (s == null && t == null) continue;
            EdgeData data = context.getEdgeData(e);
            if (s != null && t != null) {
                // With both ends here the edge is copied with its labels and the input edge's
                // data.
                Edge c = context.createEdgeBetween(s, t, data.getKey());
                copyLabels(e, c, context);
                edgeIds.set(c, data.getKey());
                context.setEdgeData(c, data);
                continue;
            }
            // With one end here, a connector node stands for the far end and a half edge leads to
            // it.
            Node2 far = s != null ? e.target() : e.source();
            BendList ids = new BendList();
            ids.add(data.getKey());
            // Each leaving edge gets its own connector, even when several lead to the same far
            // node.
            Node2 connector = elementFactory.createGroupNode(context, ids, context.getNodeKey(far));
            NodeInfo info = new NodeInfo(far, context.getNodeKey(far), null, null, context);
            info.kind = ElementInfo.KIND_GROUP;
            context.setNodeData(connector, info);
            // The half always runs from the page node to the connector; forward tells whether the
            // page holds the input edge's source.
            Edge half = elementFactory.createEdge(context, s != null ? s : t, connector, data.getKey(), s != null);
            edgeIds.set(half, data.getKey());
            context.setEdgeData(half, new EdgeInfo(e, data.getKey(), EdgeData.KIND_CONNECTOR, context));
        }
        // Only a layouter that accepts the page lays it out.
        if (coreLayouter != null && coreLayouter.accepts(page)) coreLayouter.layoutGraph(page);
        // Labels are placed after layout so they follow the new places.
        placeLabels(page);
        return page;
    }

    /** Puts every label with a model where its parameter says, at the node's or edge's new place. */
    private static void placeLabels(LayoutGraph page) {
        for (NodeCursor nc = page.nodes(); nc.ok(); nc.next()) {
            EdgeLabel[] labels = page.getNodeLabels(nc.node());
            for (int i = 0; i < labels.length; i++) {
                // Labels without a model or parameter keep their box as copied.
                if (labels[i].getModel() == null || labels[i].getParameter() == null) continue;
                labels[i].getBox().copyFrom(labels[i].getModel().createLabelLayout(labels[i].getBox().getSize(),
                        page.getNodeLayout(nc.node()), labels[i].getParameter()));
            }
        }
        for (EdgeCursor ec = page.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            LabelCandidate[] labels = page.getEdgeLabels(e);
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].getModel() == null || labels[i].getParameter() == null) continue;
                labels[i].getBox().copyFrom(labels[i].getModel().createLabelLayout(labels[i].getBox().getSize(),
                        page.getEdgeLayout(e), page.getNodeLayout(e.source()), page.getNodeLayout(e.target()),
                        labels[i].getParameter()));
            }
        }
    }

    /** True when the page's drawing, labels included, is no larger than the maximal page size. */
    private boolean fits(LayoutGraph page) {
        Rectangle2D bounds = page.getBounds();
        for (NodeCursor nc = page.nodes(); nc.ok(); nc.next()) {
            EdgeLabel[] labels = page.getNodeLabels(nc.node());
            // Each label's box is added, so labels reaching past the nodes and edges widen the
            // bounds.
            for (int i = 0; i < labels.length; i++) add(bounds, labels[i].getSize());
        }
        for (EdgeCursor ec = page.edges(); ec.ok(); ec.next()) {
            LabelCandidate[] labels = page.getEdgeLabels(ec.edge());
            for (int i = 0; i < labels.length; i++) add(bounds, labels[i].getSize());
        }
        // A page exactly at the maximal size still fits.
        return bounds.getWidth() <= maximalPageSize.width && bounds.getHeight() <= maximalPageSize.height;
    }

    private static void add(Rectangle2D bounds, Rect r) {
        bounds.add(new Rectangle2D.Double(r.x, r.y, r.width, r.height));
    }

    /** Gives the edge copies of the labels of the input edge (none for a null one), with their ids. */
    static void copyLabels(Edge from, Edge to, LayoutContext context) {
        if (from == null) return;
        LabelCandidate[] labels = ((LayoutGraph) from.graph()).getEdgeLabels(from);
        for (int i = 0; i < labels.length; i++) {
            MutableLabelCandidate copy = new MutableLabelCandidate();
            copy.setBox(new Point2(labels[i].getBox()));
            copy.setModel(labels[i].getModel());
            copy.setParameter(labels[i].getParameter());
            copy.setSideConstraints(labels[i].getSideConstraints());
            context.addEdgePort(copy, to);
            PortData data = context.getPortData(labels[i]);
            // Labels without port data get no id on the copy.
            if (data != null) context.setPortData(copy, new LabelInfo(copy, data.getKey()));
        }
    }

    /** The new node stands for what the registered page node stands for: it takes its id. */
    static void mapNode(Node2 registered, Node2 n) {
        // Without a registered node the new node gets no id.
        if (registered == null) return;
        copyId(((LayoutGraph) registered.graph()).getDataProvider(NODE_ID_DPKEY), registered,
                ((LayoutGraph) n.graph()).getDataProvider(NODE_ID_DPKEY), n);
    }

    /** The new edge stands for what the registered page edge stands for: it takes its id. */
    static void mapEdge(Edge registered, Edge e) {
        // Without a registered edge the new edge gets no id.
        if (registered == null) return;
        copyId(((LayoutGraph) registered.graph()).getDataProvider(EDGE_ID_DPKEY), registered,
                ((LayoutGraph) e.graph()).getDataProvider(EDGE_ID_DPKEY), e);
    }

    private static void copyId(Provider from, Object registered, Provider to, Object element) {
        // The id goes into a node map or an edge map by the target provider's type. Any other
        // provider, or none on the registered side, leaves the element without an id.
        if (from != null && to instanceof NodeIntMap) ((NodeIntMap) to).set(element, from.get(registered));
        else if (from != null && to instanceof EdgeDoubleMap) ((EdgeDoubleMap) to).set(element, from.get(registered));
    }

    /** An input node (or the connector that stands for it): its id, its group, its page and its kind. */
    static class NodeInfo implements ElementInfo {
        private final Node2 node;
        private final Object key;
        private final Node2 parent;
        private final Object clusterKey;
        /**
         * Connector nodes are switched to KIND_GROUP in buildPage.
         */
        byte kind = KIND_NODE;
        /**
         * -1 until calcLayout assigns the page.
         */
        int index = -1;

        NodeInfo(Node2 node, Object key, Node2 parent, Object clusterKey, LayoutContext context) {
            this.node = node;
            this.key = key;
            this.parent = parent;
            this.clusterKey = clusterKey;
        }

        public Node2 getOwnerNode() { return node; }

        /** The page the node is on, from 0. */
        public int getIndex() { return index; }

        public byte getKind() { return kind; }

        public Object getKey() { return key; }

        public Node2 getParentNode() { return parent; }

        public Object getClusterKey() { return clusterKey; }
    }

    static class EdgeInfo implements EdgeData {
        private final Edge edge;
        private final Object key;
        private final byte kind;

        EdgeInfo(Edge edge, Object key, byte kind, LayoutContext context) {
            this.edge = edge;
            this.key = key;
            this.kind = kind;
        }

        public Edge getOwnerEdge() { return edge; }

        public Object getKey() { return key; }

        public byte getKind() { return kind; }
    }

    static class BendInfo implements LabelPlacement {
        private final EdgeLabel label;
        private final Object key;

        BendInfo(EdgeLabel label, Object key) {
            this.label = label;
            this.key = key;
        }

        /** A copy's data: the id of the label it copies. */
        BendInfo(EdgeLabel copy, LabelPlacement data) {
            // The copy keeps the id of the label it copies.
            this(copy, data.getKey());
        }

        public EdgeLabel getLabel() { return label; }

        public Object getKey() { return key; }
    }

    static class LabelInfo implements PortData {
        private final LabelCandidate label;
        private final Object key;

        LabelInfo(LabelCandidate label, Object key) {
            this.label = label;
            this.key = key;
        }

        public LabelCandidate getLabel() { return label; }

        public Object getKey() { return key; }
    }
}
