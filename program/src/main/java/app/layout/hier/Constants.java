package app.layout.hier;

import app.base.Edge;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.ValueMap;
import app.geom.Rect2D;
import app.graph.LabelSelection;
import app.graph.NodeBounds2;

import java.util.Collection;

/**
 * The constants of the layered layout and the data it keeps per node and per edge. FLAG and ZERO
 * are the static flags that the files read to stop loops early; they stay 0.
 */
public final class Constants {
    static final int FLAG = 0;
    static final int ZERO = 0;
    /** Graph data key: the spacing (a NodeLabelData) that new group ports keep around them, asked with the graph. */
    static final Object LABEL_SPACING = "Constants.LABEL_SPACING";
    /** Graph data key: the provider creates, asked with the graph, the group helper (GraphLayouter) of a run. */
    static final Object LAYOUTER_KEY = "Constants.LAYOUTER_KEY";

    /**
     * Holds nested types and keys only; it is never instantiated.
     */
    private Constants() {
    }

    /** Counters that a stage may keep per node. */
    public static final class Stats {
        /**
         * Starts at 0 for every node.
         */
        public int count;
    }

    /**
     * The node data: the node's kind (0 a node of the graph, other codes dummies), its layer and
     * place there, and the nodes, edge, order and settings it is tied to.
     */
    public static class NodeInfo implements LayoutContext {
        private byte type;
        private LayerNodeInfo layer;
        private int position;
        private Node2 groupNode, relatedNode, associatedNode;
        private Edge associatedEdge;
        private Object data;
        private LayoutItem order;
        private LayoutSettings settings;
        private GroupSettings groupSettings;
        private EdgeList sameLayerEdges;
        private Rect2D[] borders;
        private int depth;
        /**
         * One Stats object per node, created with it and never replaced.
         */
        private final Stats stats = new Stats();

        /**
         * Only the kind and data are set here; layer, position and the tied nodes stay null or 0
         * until a stage sets them.
         */
        public NodeInfo(byte type, Object data) {
            this.type = type;
            this.data = data;
        }

        /**
         * Returns the kind byte given to the constructor or to setType.
         */
        public byte getFlags() { return type; }

        public void setType(byte type) { this.type = type; }

        public LayerNodeInfo getLayerInfo() { return layer; }

        void setLayerInfo(LayerNodeInfo layer) { this.layer = layer; }

        /**
         * Returns -1 while the node has no layer, otherwise the number of its layer.
         */
        public int getIndex() { return layer == null ? -1 : layer.getLayer(); }

        /**
         * Returns null unless the layer object is a Layers.Layer, which carries its owner.
         */
        public LayerGraph getLayout() { return layer instanceof Layers.Layer ? ((Layers.Layer) layer).owner : null; }

        public int getPosition() { return position; }

        public void setPosition(int position) { this.position = position; }

        public Node2 getRootNode() { return groupNode; }

        public void setGroupNode(Node2 groupNode) { this.groupNode = groupNode; }

        /**
         * Writes the same field as setGroupNode; both are read back by getRootNode.
         */
        public void setParentNode(Node2 groupNode) { this.groupNode = groupNode; }

        public Node2 getTargetNode() { return relatedNode; }

        public void setRelatedNode(Node2 relatedNode) { this.relatedNode = relatedNode; }

        /**
         * Returns the node given to setAssociated, together with the edge getEdge returns.
         */
        public Node2 getSourceNode() { return associatedNode; }

        public Edge getEdge() { return associatedEdge; }

        public void setAssociated(Node2 node, Edge edge) {
            associatedNode = node;
            associatedEdge = edge;
        }

        public Object getData() { return data; }

        public LayoutItem getOrder() { return order; }

        public void setOrder(LayoutItem order) { this.order = order; }

        /**
         * Writes the same field as setOrder.
         */
        public void setBound(LayoutItem order) { this.order = order; }

        public LayoutSettings getSettings() { return settings; }

        public void setSettings(LayoutSettings settings) { this.settings = settings; }

        public GroupSettings getGroupSettings() { return groupSettings; }

        public void setGroupSettings(GroupSettings groupSettings) { this.groupSettings = groupSettings; }

        public int getDepth() { return depth; }

        public void setDepth(int depth) { this.depth = depth; }

        public Stats getStats() { return stats; }

        /**
         * Returns null until the first same-layer edge is added, since the list is made lazily.
         */
        public ListCursor getGraph() { return sameLayerEdges == null ? null : sameLayerEdges.firstCell(); }

        /**
         * Returns 0 while no same-layer edge was ever added.
         */
        public int getCount() { return sameLayerEdges == null ? 0 : sameLayerEdges.size(); }

        public void addSameLayerEdge(Edge edge) {
            if (sameLayerEdges == null) {
                sameLayerEdges = new EdgeList();
            }
            sameLayerEdges.add(edge);
        }

        /**
         * Valid only after an edge was added, since the list does not exist before then; the cell
         * should come from getGraph.
         */
        public void removeSameLayerEdge(ListCursor cell) { sameLayerEdges.removeCell(cell); }

        /**
         * Returns null until getLabelWith first made the array; index must be 0 to 3.
         */
        public Rect2D getLabel(int index) { return borders == null ? null : borders[index]; }

        /**
         * Side 0 is the top border, 1 the right, 2 the bottom and 3 the left, each made from the
         * box of the given bounds.
         */
        public Rect2D getLabelWith(int index, NodeBounds2 bounds) {
            // The array and each side's rectangle are built once; later calls return the cached
            // side and ignore the bounds they get.
            if (borders == null) {
                borders = new Rect2D[4];
            }
            if (borders[index] == null) {
                // With bounds at (10, 20) sized 30 by 40, side 1 becomes Rect2D(40, 40, 20, 60): a
                // segment along the right border.
                double x = bounds.getX(), y = bounds.getY(), w = bounds.getWidth(), h = bounds.getHeight();
                // Any index other than 0, 1 and 2 yields the left side, but only 3 fits the
                // four-slot array.
                borders[index] = index == 0 ? new Rect2D(x, x + w, y, y) : index == 1 ? new Rect2D(x + w, x + w, y, y + h)
                        : index == 2 ? new Rect2D(x, x + w, y + h, y + h) : new Rect2D(x, x, y, y + h);
            }
            return borders[index];
        }
    }

    /**
     * The edge data of an edge: the edge it stands for, its ends' port constraints and candidates,
     * whether it was reversed, its settings and least distances.
     */
    public static class PlainEdgeData implements LayoutEntity {
        private byte type;
        private final Edge edge;
        private final Node2 source, target;
        private LabelSelection sourcePort, targetPort;
        private Collection sourceCandidates, targetCandidates;
        /**
         * An edge starts visible, not reversed and not selected.
         */
        private boolean reversed, visible = true, selected;
        private EdgeSettings settings;
        private EdgeLayoutData minDistances;
        /**
         * Left package-visible so GroupEdgeData can set them; for a plain edge they stay null
         * unless set from within the package.
         */
        Object sourceGroupId, targetGroupId;

        /** The data of a dummy edge standing for edge, or, with edge null, of an edge from source to target. */
        public PlainEdgeData(byte type, Edge edge, Node2 source, Node2 target) {
            this.type = type;
            this.edge = edge;
            this.source = source;
            this.target = target;
        }

        public byte getKind() { return type; }

        /**
         * Returns the source node, as getData also does.
         */
        public Node2 getNode() { return source; }

        public Edge getEdge() { return edge; }

        public Object getData() { return source; }

        /**
         * Returns the target node.
         */
        public Object getOwner() { return target; }

        public LabelSelection getSourcePort() { return sourcePort; }

        public LabelSelection getTargetPort() { return targetPort; }

        /** Sets the port constraint of the source end (atSource) or of the target end. */
        public void setEndConstraint(boolean atSource, LabelSelection constraint) {
            if (atSource) {
                sourcePort = constraint;
            } else {
                targetPort = constraint;
            }
        }

        public Collection getIncomingEdges() { return sourceCandidates; }

        public Collection getOutgoingEdges() { return targetCandidates; }

        public void setCandidates(Collection atSource, Collection atTarget) {
            sourceCandidates = atSource;
            targetCandidates = atTarget;
        }

        public boolean isReversed() { return reversed; }

        public void setReversed(boolean reversed) { this.reversed = reversed; }

        /**
         * Returns the EdgeSettings given to setSettings.
         */
        public EdgeSettings getLayer() { return settings; }

        public void setSettings(EdgeSettings settings) { this.settings = settings; }

        public EdgeLayoutData getMinDistances() { return minDistances; }

        public void setMinDistances(EdgeLayoutData minDistances) { this.minDistances = minDistances; }

        public Object getSourceGroupId() { return sourceGroupId; }

        public Object getTargetGroupId() { return targetGroupId; }

        /** The edge of the graph that the data belongs to: the one it stands for, if any. */
        public Object getUserObject() { return edge; }

        public boolean isVisible() { return visible; }

        public void setVisible(boolean visible) { this.visible = visible; }

        /** Whether an end is held by a strong port constraint. */
        public boolean isFixed() { return sourcePort != null && sourcePort.isStrong() || targetPort != null && targetPort.isStrong(); }

        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) { this.selected = selected; }
    }

    /** The edge data of an edge whose ends belong to edge groups, which share their ports. */
    public static class GroupEdgeData extends PlainEdgeData {
        /**
         * The group ids are set after the super call because the base constructor leaves them
         * null.
         */
        public GroupEdgeData(byte type, Edge edge, Node2 source, Node2 target, Object sourceGroup, Object targetGroup) {
            super(type, edge, source, target);
            sourceGroupId = sourceGroup;
            targetGroupId = targetGroup;
        }

        public void setConstraint(boolean atSource, LabelSelection constraint) { setEndConstraint(atSource, constraint); }

        public void setSourceGroup(Object group) { sourceGroupId = group; }

        public void setTargetGroup(Object group) { targetGroupId = group; }
    }

    /** A node's layering hint: 1 free, 2 pinned, as the caller sets them; SEQUENCED once its group placed it. */
    public static final class Hint {
        /**
         * One shared instance with type 3; a Hint built elsewhere with type 3 is a different
         * object, so compare by getType.
         */
        public static final Hint SEQUENCED = new Hint((byte) 3);
        private final byte type;

        /**
         * The type is stored as given; no range is checked.
         */
        public Hint(byte type) {
            this.type = type;
        }

        public byte getType() { return type; }
    }

    /** The hints of the nodes. */
    public static final class HintMap extends ValueMap {
    }
}
