package app.layout.hier;

import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.EdgeLabelData;
import app.graph.LayoutGraph;
import app.layout.grouping.ConflictIndex;
import app.layout.grouping.LayoutKeys;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The cluster tree of a grouped graph, and its root cluster: one cluster per group node that has
 * members (clusterMap), listed after the root in clusters, and for each node the cluster that holds
 * it. Per layer it keeps each cluster's items in order, and from them orders the layer so that each
 * cluster's members stand together, with a begin and an end node around them.
 */
class ClusterRegistry extends ClusterData {
    /**
     * Index 0 always holds this root cluster; the group clusters follow, each at the index it
     * records.
     */
    final ArrayList clusters = new ArrayList();
    /** The cluster of each group node with members. */
    final Map clusterMap = new HashMap();
    private final Map<Object, ClusterData> parents = new HashMap<>();
    private final LayoutGraph graph;
    private final GraphMapper mapper;
    private final ArrayList<NodeList2> stored = new ArrayList<>();

    /** The tree of the graph's groups, for the group helper that owns it. */
    ClusterRegistry(GraphLayouter owner, LayoutGraph graph, GraphMapper mapper) {
        super(null);
        this.graph = graph;
        this.mapper = mapper;
        // The root goes in even without groups, so clusters is never empty, and hasGroups is then
        // false.
        clusters.add(this);
        if (!ConflictIndex.isGrouped(graph)) {
            return;
        }
        ConflictIndex index = new ConflictIndex(graph);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            // A group node without members gets no cluster and is placed like any other node.
            if (index.isGroupNode(nc.node()) && !index.getChildren(nc.node()).isEmpty()) {
                ClusterData c = new ClusterData(nc.node());
                c.index = clusters.size();
                clusters.add(c);
                clusterMap.put(nc.node(), c);
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            // A top node, or one whose group has no cluster, goes to the root.
            ClusterData parent = clusterOf(index.getParent(node));
            // A group node with a cluster enters its parent as that cluster, not as the node.
            Object item = clusterMap.containsKey(node) ? clusterMap.get(node) : node;
            parent.addItem(item);
            parents.put(item, parent);
            // The group node is mapped as well as its cluster, so getCluster answers for either.
            parents.put(node, parent);
            // Node data of this type learns its group node; for the root that is null.
            if (mapper.getNodeInfo(node) instanceof Constants.NodeInfo) {
                ((Constants.NodeInfo) mapper.getNodeInfo(node)).setGroupNode(parent.groupNode);
            }
        }
        // The index is only needed while the tree is built.
        index.dispose();
    }

    private ClusterData clusterOf(Node2 group) {
        ClusterData c = group == null ? null : (ClusterData) clusterMap.get(group);
        // Null and an unknown group both give the root.
        return c == null ? this : c;
    }

    boolean hasGroups() { return clusters.size() > 1; }

    /** The cluster that holds the node (or cluster); the root for one it does not know. */
    ClusterData getCluster(Object item) {
        ClusterData c = parents.get(item);
        return c == null ? this : c;
    }

    /** Makes the cluster hold the node; the node's data names the cluster's group node. */
    void setCluster(Object node, ClusterData cluster) {
        // Moving a node drops it from its old cluster's members. The per-layer lists keep it until
        // they are filled again.
        ClusterData old = parents.put(node, cluster);
        if (old != null && old != cluster) {
            old.getChildren().remove(node);
        }
        cluster.addItem(node);
        if (node instanceof Node2 && mapper.getNodeInfo((Node2) node) instanceof Constants.NodeInfo) {
            ((Constants.NodeInfo) mapper.getNodeInfo((Node2) node)).setGroupNode(cluster.groupNode);
        }
    }

    /** The node of the data belongs to the cluster of the group. */
    void linkNode(Node2 group, Constants.NodeInfo info) {
        // This files only the parent under the data's node; the cluster's members are not changed.
        parents.put(info.getData(), clusterOf(group));
    }

    /**
     * A cluster missing from parents reads as a child of the root.
     */
    private ClusterData parentOf(ClusterData cluster) { return cluster == this ? null : getCluster(cluster); }

    private void widen(ClusterData c, LayerNodeInfo layer) {
        // Same rule as propagateLayer: layers of types 2 and 3 widen only the first and last
        // layers.
        if (c.firstLayer == null || layer.getIndex() < c.firstLayer.getIndex()) c.firstLayer = layer;
        if (c.lastLayer == null || layer.getIndex() > c.lastLayer.getIndex()) c.lastLayer = layer;
        if (layer.getType() != 2 && layer.getType() != 3) {
            if (c.leftLayer == null || layer.getIndex() < c.leftLayer.getIndex()) c.leftLayer = layer;
            if (c.rightLayer == null || layer.getIndex() > c.rightLayer.getIndex()) c.rightLayer = layer;
        }
    }

    private void finishSpans() {
        // The inherited updateLayers widens each cluster by its nested ones, walking down from the
        // root through the member lists.
        updateLayers();
        for (Object o : clusters) {
            ClusterData c = (ClusterData) o;
            // Header and footer labels go in the first and last layers of the widened span.
            c.headerLayer = c.firstLayer;
            c.footerLayer = c.lastLayer;
        }
    }

    private void clearSpans() {
        for (Object o : clusters) {
            ClusterData c = (ClusterData) o;
            // Header and footer layers are left here; finishSpans sets them again.
            c.firstLayer = c.lastLayer = c.leftLayer = c.rightLayer = null;
        }
    }

    /** Each cluster spans the layers of its members, but those marked in skip; nested clusters widen their parents. */
    void assignLayers(LayerGraph layers, NodeIntMap skip) {
        clearSpans();
        for (int i = 0; i < layers.size(); i++) {
            for (ListCursor c = layers.getNode(i).getNodes().firstCell(); c != null; c = c.next()) {
                // With no skip map, every node counts.
                if (skip == null || !skip.getBool(c.value())) {
                    // A node outside every cluster widens the root.
                    widen(getCluster(c.value()), layers.getNode(i));
                }
            }
        }
        finishSpans();
    }

    /** Each cluster spans the layers its members' data name. */
    void updateLayers(GraphMapper mapper) {
        clearSpans();
        for (Map.Entry<Object, ClusterData> e : parents.entrySet()) {
            // Only nodes still in a graph count; cluster keys are passed over.
            if (e.getKey() instanceof Node2 && ((Node2) e.getKey()).getGraph() != null) {
                LayerNodeInfo layer = mapper.getNodeInfo((Node2) e.getKey()).getLayerInfo();
                if (layer != null) widen(e.getValue(), layer);
            }
        }
        finishSpans();
    }

    /**
     * Fills each cluster's items per layer from the layers, in their order: a nested cluster stands
     * where its first member does, a group's begin node first and its end node last.
     */
    private void collectItems(LayerGraph layers) {
        // The lists are filled anew from the layers each time.
        for (Object o : clusters) ((ClusterData) o).resetLayerItems();
        for (int i = 0; i < layers.size(); i++) {
            // End nodes wait until the whole layer is seen, so they come after every item of their
            // cluster there.
            NodeList2 ends = new NodeList2();
            for (ListCursor c = layers.getNode(i).getNodes().firstCell(); c != null; c = c.next()) {
                LayoutContext data = mapper.getNodeInfo((Node2) c.value());
                boolean border = isBorder(mapper, (Node2) c.value());
                // A begin or end node belongs to the cluster of its related group node, whatever
                // parents says of it.
                ClusterData holder = border ? clusterOf(data.getRelatedNode()) : getCluster(c.value());
                if (!border) {
                    holder.getLayerList(i).add(c.value());
                } else if (data.getType() == LayeringStrategy.GROUP_BEGIN) {
                    holder.getLayerList(i).addFirst(c.value());
                } else {
                    ends.add(c.value());
                }
                Object item = holder;
                // Each enclosing cluster takes the nested one once, where its first item in the
                // layer stood, so it is ordered by that position.
                for (ClusterData p = parentOf(holder); p != null; item = p, p = parentOf(p)) {
                    // The contains check is a linear scan over the list.
                    if (!p.getLayerList(i).contains(item)) p.getLayerList(i).add(item);
                }
            }
            for (Object end : ends) clusterOf(mapper.getNodeInfo((Node2) end).getRelatedNode()).getLayerList(i).add(end);
        }
    }

    /** Makes the items per layer anew and puts a begin and an end node of each group around its items in each layer it spans. */
    void connect(LayerGraph layers, LayeringStrategy strategy) {
        assignLayers(layers, null);
        for (int k = 1; k < clusters.size(); k++) {
            ClusterData c = (ClusterData) clusters.get(k);
            // A cluster that spans no layer gets no begin or end nodes; both span ends are null
            // together.
            for (int i = c.firstLayer == null ? 1 : c.firstLayer.getIndex(); c.lastLayer != null && i <= c.lastLayer.getIndex(); i++) {
                // One begin node (true) and one end node (false) per spanned layer, filed under
                // the group's cluster.
                linkNode(c.groupNode, (Constants.NodeInfo) mapper.getNodeInfo(strategy.createBorderNode(c.groupNode, layers.getNode(i), true)));
                linkNode(c.groupNode, (Constants.NodeInfo) mapper.getNodeInfo(strategy.createBorderNode(c.groupNode, layers.getNode(i), false)));
            }
        }
        // Collected after the border nodes are made, so those nodes enter the lists.
        collectItems(layers);
        for (int i = 0; i < layers.size(); i++) {
            orderLayer(i, layers.getNode(i).getNodes().firstCell());
            // The segments are taken from the cells after they were reordered.
            layers.getNode(i).setSegments(layers.getNode(i).getNodes());
        }
    }

    /** Forgets the begin and end nodes of the groups. */
    void removeBorderNodes(GraphMapper mapper) {
        // Border nodes leave the parents map and every member list. All per-layer lists stay empty
        // until items are collected again.
        parents.keySet().removeIf(o -> o instanceof Node2 && isBorder(mapper, (Node2) o));
        for (Object o : clusters) {
            ClusterData c = (ClusterData) o;
            c.getChildren().removeIf(item -> item instanceof Node2 && isBorder(mapper, (Node2) item));
            c.resetLayerItems();
        }
    }

    private static boolean isBorder(GraphMapper mapper, Node2 node) {
        byte type = mapper.getNodeInfo(node).getType();
        return type == LayeringStrategy.GROUP_BEGIN || type == LayeringStrategy.GROUP_END;
    }

    /** Orders every layer by the clusters' items, as they now stand. */
    void placeNodes(LayerGraph layers, GraphMapper mapper, ClusterRegistry root) {
        for (int i = 0; i < layers.size(); i++) {
            // Ordering starts at the given root, whose nested clusters are walked in turn.
            root.placeLayer(layers.getNode(i), layers.getNode(i).getNodes().firstCell(), null, root);
        }
    }

    /** Takes the items per layer and the spans from the layers as they now stand. */
    void adjustNodes(LayerGraph layers, GraphMapper mapper) {
        // Items first, then the spans from the nodes' layer data.
        collectItems(layers);
        updateLayers(mapper);
    }

    void rebuildLayers(LayerGraph layers, GraphMapper mapper) { collectItems(layers); }

    /** Brings each cluster's members together in every layer, keeping their order otherwise. */
    void sortNodes(LayerGraph layers) {
        collectItems(layers);
        placeNodes(layers, mapper, this);
    }

    /** Keeps the order of every layer, to go back to with restoreLayers. */
    void storeLayers(LayerGraph layers, GraphMapper mapper) {
        stored.clear();
        // These are copies, so later reordering of a layer does not change what is kept.
        for (int i = 0; i < layers.size(); i++) stored.add(new NodeList2(layers.getNode(i).getNodes()));
    }

    void restoreLayers(LayerGraph layers, GraphMapper mapper) {
        // Only layers present both now and in the store are set; the rest stay as they are.
        for (int i = 0; i < layers.size() && i < stored.size(); i++) layers.getNode(i).setSegments(new NodeList2(stored.get(i)));
    }

    /** Forgets the order each cluster last had among its parent's items. */
    void flush() {
        for (Object o : clusters) ((ClusterData) o).sequence = -1;
    }

    void clearLayer(int layer) {
        // Every cluster gets an empty list for the layer, made if it had none.
        for (Object o : clusters) ((ClusterData) o).getLayerList(layer).clear();
    }

    /**
     * Sorts each cluster's items of the layer by their keys, nested clusters first: a node by its
     * key, a cluster by the mean (byMean) or least key of its items; items of a partition (where
     * one is given) stay after those of lower partitions.
     */
    void sortLayer(int layer, float[] keys, Provider partition, GraphMapper mapper, boolean byMean) {
        key(this, layer, keys, partition, byMean);
    }

    private double[] key(ClusterData c, int layer, float[] keys, Provider partition, boolean byMean) {
        LayerList list = c.getLayerList(layer);
        Map<Object, double[]> k = new HashMap<>();
        // part is the lowest partition among the items, which the parent sorts this cluster by.
        double sum = 0, least = Double.MAX_VALUE, part = Double.MAX_VALUE;
        for (Object item : list) {
            double[] v = item instanceof ClusterData ? key((ClusterData) item, layer, keys, partition, byMean)
                    : new double[] {partition == null ? 0 : partition.getInt(item), keys[((Node2) item).index()]};
            k.put(item, v);
            part = Math.min(part, v[0]);
            sum += v[1];
            least = Math.min(least, v[1]);
        }
        ArrayList items = new ArrayList(list);
        // Sorted by partition first, then by key. List.sort is stable, so ties keep their order.
        items.sort(Comparator.comparingDouble((Object o) -> k.get(o)[0]).thenComparingDouble(o -> k.get(o)[1]));
        list.clear();
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
            // sequence is the cluster's place in the newly sorted list.
            if (items.get(i) instanceof ClusterData) ((ClusterData) items.get(i)).sequence = i;
        }
        // An empty list gives the key (0, 0). Example: item keys 2, 4 and 9 give 5 by mean,
        // otherwise 2.
        return list.isEmpty() ? new double[] {0, 0} : new double[] {part, byMean ? sum / list.size() : least};
    }

    /**
     * Keeps the items of the layer in the order of their LayoutItems (the lowest of a group's
     * leaves from ranges, where range maps a group node to its lowest and highest item), those
     * without one where they stand.
     */
    void assignRanges(int layer, boolean nested, Map ranges) {
        // Without nested, only the first cluster, the root, is sorted.
        for (Object o : clusters) {
            LayerList list = ((ClusterData) o).getLayerList(layer);
            ArrayList items = new ArrayList(list);
            ArrayList<Object> ranked = new ArrayList<>();
            // Only ranked items move, into the slots ranked items held. A (rank 5), B (none), C
            // (rank 2) become C, B, A.
            for (Object item : items) if (rank(item, ranges) >= 0) ranked.add(item);
            ranked.sort(Comparator.comparingInt(item -> rank(item, ranges)));
            list.clear();
            int next = 0;
            for (Object item : items) list.add(rank(item, ranges) >= 0 ? ranked.get(next++) : item);
            if (!nested) break;
        }
    }

    private int rank(Object item, Map ranges) {
        LayoutItem l;
        if (item instanceof ClusterData) {
            // A cluster ranks by the lowest item of its group's range.
            LayoutItem[] range = (LayoutItem[]) ranges.get(((ClusterData) item).groupNode);
            l = range == null ? null : range[0];
        } else {
            l = mapper.getNodeInfo((Node2) item).getOrder();
        }
        return l == null ? -1 : l.getIndex();
    }

    /** Writes the order of the clusters' items into the layer's cells from first on. */
    void orderLayer(int layer, ListCursor first) { order(layer, first); }

    /** Widens the bounds of each cluster by the boxes of its members in the layer. */
    void measureLayer(LayerNodeInfo layer, LayoutGraph graph) {
        for (ListCursor c = layer.getNodes().firstCell(); c != null; c = c.next()) {
            Node2 node = (Node2) c.value();
            // The root gets no bounds; every enclosing cluster below it grows by the node's box.
            for (ClusterData p = getCluster(node); p != this && p != null; p = parentOf(p)) {
                // A new box is made per cluster, so no two clusters share one rectangle that add
                // would grow.
                Rectangle2D.Double box = new Rectangle2D.Double(graph.getX(node), graph.getY(node), graph.getWidth(node), graph.getHeight(node));
                // The first box starts the bounds; later ones widen them to the union.
                if (p.bounds == null) p.bounds = box; else p.bounds.add(box);
            }
        }
    }

    /**
     * Hands the labeler the header (top) or footer labels of the clusters that begin (or end) in
     * the layer: each over the extent of the cluster's members there, at the layer's top plus the
     * offset, less the group's top inset for a header, plus its bottom inset for a footer.
     */
    void adjustLabel(LabelPlacer labeler, LayerNodeInfo layer, boolean top, double offset) {
        Provider insets = graph.getProvider(LayoutKeys.GROUP_INSETS);
        for (int k = 1; k < clusters.size(); k++) {
            ClusterData c = (ClusterData) clusters.get(k);
            // The layer must be the same object as the header or footer layer.
            if ((top ? c.headerLayer : c.footerLayer) != layer) continue;
            // The sentinels keep start above end until a member is found, so a cluster with no
            // member in the layer gets no label.
            double start = Double.MAX_VALUE, end = -Double.MAX_VALUE, y = Double.MAX_VALUE;
            for (ListCursor n = layer.getNodes().firstCell(); n != null; n = n.next()) {
                Node2 node = (Node2) n.value();
                if (isIn(node, c)) {
                    start = Math.min(start, graph.getX(node));
                    end = Math.max(end, graph.getX(node) + graph.getWidth(node));
                    y = Math.min(y, graph.getY(node));
                }
            }
            if (start <= end) {
                EdgeLabelData in = insets == null ? null : EdgeLabelData.valueOf(insets.get(c.groupNode));
                // A header moves up by the top inset and a footer down by the bottom inset;
                // without inset data nothing is added.
                double inset = in == null ? 0 : top ? -in.top : in.bottom;
                labeler.put(c, start, end, y + offset + inset);
            }
        }
    }

    private boolean isIn(Node2 node, ClusterData cluster) {
        for (ClusterData p = getCluster(node); p != null; p = parentOf(p)) {
            if (p == cluster) return true;
            // The walk stops at the root, so a node held by the root is never in a group cluster.
            if (p == this) break;
        }
        return false;
    }
}
