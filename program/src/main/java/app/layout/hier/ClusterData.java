package app.layout.hier;

import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeList2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cluster of the layered layout: a group node with its members, which are nodes and nested
 * clusters. It keeps, per layer, the items it holds there (LayerList), the layers it spans (first
 * and last, and the first and last layer of a kind other than 2 and 3, left and right), the layers
 * of its header and footer labels with their heights and offsets, and its bounds.
 */
class ClusterData {
    /** The group node; null for the root cluster. */
    Node2 groupNode;
    /** The cluster's index in its registry. */
    int index;
    /** The cluster's place in the last order of its parent's items; -1 when stale. */
    int sequence = -1;
    /**
     * The left and right layers skip layers of types 2 and 3, so they may lie inside first to
     * last, or stay null while first and last are set.
     */
    LayerNodeInfo firstLayer, lastLayer, leftLayer, rightLayer, headerLayer, footerLayer;
    double headerHeight, footerHeight, headerOffset, footerOffset;
    Rectangle2D.Double bounds;
    private final List<Object> children = new ArrayList<>();
    /**
     * Keyed by layer index; a list is made on first use and kept until reset.
     */
    private final Map<Integer, LayerList> layerLists = new HashMap<>();

    ClusterData(Node2 groupNode) {
        this.groupNode = groupNode;
    }

    /** The members: nodes and nested clusters. */
    List<Object> getChildren() { return children; }

    void addNode(Node2 node) { addItem(node); }

    /** Adds a member, a node or a nested cluster, once. */
    void addItem(Object item) {
        // The check is a linear scan by equals, so adding many members takes quadratic time.
        if (!children.contains(item)) {
            children.add(item);
        }
    }

    /** The items the cluster holds in the given layer, made empty the first time. */
    LayerList getLayerList(int layer) { return layerLists.computeIfAbsent(layer, l -> new LayerList()); }

    LayerList layerItems(int layer) { return getLayerList(layer); }

    void resetLayerItems() { layerLists.clear(); }

    /** Forgets what a layout run computed: the items per layer, the spanned layers, labels and bounds. */
    void reset() {
        resetLayerItems();
        // Header and footer layers are cleared too; they are set again from the spans.
        firstLayer = lastLayer = leftLayer = rightLayer = headerLayer = footerLayer = null;
        headerHeight = footerHeight = headerOffset = footerOffset = 0;
        bounds = null;
        sequence = -1;
    }

    /** Widens the spanned layers by those of the nested clusters, innermost first. */
    void updateLayers() {
        // Nested clusters are widened first, so a cluster also takes the spans that its inner
        // clusters got from theirs.
        for (Object child : children) {
            if (child instanceof ClusterData) {
                ClusterData c = (ClusterData) child;
                c.updateLayers();
                firstLayer = earlier(firstLayer, c.firstLayer);
                lastLayer = later(lastLayer, c.lastLayer);
                leftLayer = earlier(leftLayer, c.leftLayer);
                rightLayer = later(rightLayer, c.rightLayer);
            }
        }
    }

    /**
     * A null first value takes the second, and a null second keeps the first. On equal indexes the
     * first stays.
     */
    private static LayerNodeInfo earlier(LayerNodeInfo a, LayerNodeInfo b) { return a == null || b != null && b.getIndex() < a.getIndex() ? b : a; }

    private static LayerNodeInfo later(LayerNodeInfo a, LayerNodeInfo b) { return a == null || b != null && b.getIndex() > a.getIndex() ? b : a; }

    /** Makes the given layer one the cluster spans, and so for the clusters it holds there. */
    void propagateLayer(LayerGraph layers, int layer, GraphMapper mapper) {
        LayerNodeInfo info = layers.getNode(layer);
        firstLayer = earlier(firstLayer, info);
        lastLayer = later(lastLayer, info);
        // Layers of types 2 and 3 widen only the first and last layers.
        if (info.getType() != 2 && info.getType() != 3) {
            leftLayer = earlier(leftLayer, info);
            rightLayer = later(rightLayer, info);
        }
        // A nested cluster that has items in this layer spans it too.
        for (ListCursor c = getLayerList(layer).firstCell(); c != null; c = c.next()) {
            if (c.value() instanceof ClusterData) {
                ((ClusterData) c.value()).propagateLayer(layers, layer, mapper);
            }
        }
    }

    /**
     * Orders the nodes of the layer, from the given cell on, so that the members of each cluster
     * stand together: this cluster's items of the layer in their order, a nested cluster by its
     * own items; the nodes that no cluster holds keep their order behind them.
     */
    void placeLayer(LayerNodeInfo layer, ListCursor first, LayeringStrategy strategy, ClusterData root) {
        order(layer.getIndex(), first);
        layer.setSegments(layer.getNodes());
    }

    /** Writes the order of placeLayer into the cells from first on. */
    void order(int layer, ListCursor first) {
        NodeList2 order = new NodeList2();
        // Only values in the cells from first on are placed, each once, so items of the cluster
        // lists that stand elsewhere are ignored.
        Set<Object> present = new HashSet<>(), placed = new HashSet<>();
        for (ListCursor c = first; c != null; c = c.next()) {
            present.add(c.value());
        }
        collect(layer, order, present, placed);
        // Values that no cluster list reached follow, in the order they stood.
        for (ListCursor c = first; c != null; c = c.next()) {
            if (placed.add(c.value())) {
                order.add(c.value());
            }
        }
        ListCursor c = first;
        // Cells are written over in place; none are added or removed.
        for (ListCursor o = order.firstCell(); o != null && c != null; o = o.next(), c = c.next()) {
            c.setValue(o.value());
        }
    }

    private void collect(int layer, NodeList2 order, Set<Object> present, Set<Object> placed) {
        for (ListCursor c = getLayerList(layer).firstCell(); c != null; c = c.next()) {
            // A nested cluster is walked where it stands, so its members come out together.
            if (c.value() instanceof ClusterData) {
                ((ClusterData) c.value()).collect(layer, order, present, placed);
            } else if (present.contains(c.value()) && placed.add(c.value())) {
                order.add(c.value());
            }
        }
    }
}
