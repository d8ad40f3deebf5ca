package app.dragdrop;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.Provider;
import app.base.UndoEdit;
import app.dragdrop.hierarchy.HierarchyManager;
import app.geom.Point2;
import app.geom.Point2D2;
import app.dragdrop.input.InputMode;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelModel;
import app.graph.LabelCandidate;
import app.graph.LabelLayoutContext;
import app.graph.LabelModel;
import app.graph.LabelPath;
import app.graph.LabelSideConstraints;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.OffsetLabelModel;
import app.graph.PolarLabelModel;
import app.util.GraphFactories;
import graphlib.base.ListenableGraph;

import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Graph that keeps a node realizer for each node and an edge realizer for
 * each edge. Besides that it manages the selection state of nodes, edges,
 * labels and bends, a list of layers and overlays, and several listeners.
 */
public class GraphView extends LayoutGraph
{
    /**
     * Nothing is restored by {@link #restoreEdgeLayout(Edge, int)}.
     */
    public static final int NONE = 0;

    /**
     * Restores the bends and the end points of the edge.
     */
    public static final int KEEP_BENDS = 1 << 1;

    /**
     * Restores the model parameters of the edge labels.
     */
    public static final int KEEP_LABELS = 1 << 2;

    /**
     * Restores the source and target label components of the edge.
     */
    public static final int KEEP_LAYOUT = 1 << 4;

    /**
     * Restores the source and target styles of the edge.
     */
    public static final int KEEP_POSITIONS = 1 << 5;

    /**
     * All flags set.
     */
    public static final int ALL = -1;

    private NodeComponent defaultNodeRealizer;
    private EdgeComponent defaultEdgeRealizer;
    private Layer activeLayer;
    private BendList layers;
    private BendList overlays;
    private URL url;
    private InputMode inputMode;
    private GraphView.ViewListener viewListener;
    private ArrayList updateListeners;
    private ArrayList changeListeners;

    /**
     * Returns the factory used by this graph.
     */
    protected GraphFactories.Factory createFactory() {
        return new ViewFactories.Factory();
    }

    /**
     * Creates a new GraphView instance with a default implementation of
     * {@link NodeComponent} and {@link EdgeComponent}.
     */
    public GraphView() {
        initialize(new DefaultNodeComponent(), new DefaultEdgeComponent());
    }

    /**
     * Creates a new GraphView as a copy of a given GraphView instance.
     *
     * @param graph The graph that delivers information used to create this new
     * 				GraphView instance.
     */
    public GraphView(GraphView graph) {
        // Copies every node of the given graph.
        this(graph, graph.nodes());
    }

    /**
     * Creates a GraphView as a copy of the part of a given GraphView instance
     * that is referenced by the given cursor. The default realizers of the
     * given graph are copied.
     *
     * @param graph    The graph that delivers information used to create this
     *                 new GraphView instance.
     * @param cursor The cursor that defines the elements that will be
     *                   copied.
     */
    public GraphView(GraphView graph, Cursor2 cursor) {
        // The superclass copies the elements the cursor references. The default realizers are
        // copied so that the two graphs never share template realizers. Layers, overlays and
        // listeners start empty, and the URL and input mode start unset.
        super(graph, cursor);
        initialize(graph.defaultNodeRealizer.createCopy(), graph.defaultEdgeRealizer.createCopy());
    }

    private void initialize(NodeComponent nodeRealizer, EdgeComponent edgeRealizer) {
        defaultNodeRealizer = nodeRealizer;
        defaultEdgeRealizer = edgeRealizer;
        layers = new BendList();
        overlays = new BendList();
        updateListeners = new ArrayList();
        changeListeners = new ArrayList();
    }

    public Digraph copy() {
        // Copies the whole graph, including copies of its default realizers.
        return new GraphView(this);
    }

    public Digraph newInstance() {
        // The new instance gets fresh default realizers, not copies of this graph's defaults.
        return new GraphView();
    }

    /**
     * Reconnects the specified edge to the given source node and target
     * node and afterwards invalidates the edge's realizer.
     *
     * @see #createEdge(Node2, Node2)
     */
    public void reconnectEdgeWithPorts(Edge edge, Node2 source, Edge sourcePort, int sourceIndex, Node2 target, Edge targetPort, int targetIndex) {
        super.reconnectEdgeWithPorts(edge, source, sourcePort, sourceIndex, target, targetPort, targetIndex);

        // The realizer is invalidated after the superclass has reconnected the edge, so anything
        // it recomputes uses the new end nodes. The step is skipped when the edge has no realizer.
        EdgeComponent realizer = getEdgeRealizer(edge);
        if (realizer != null) {
            realizer.invalidate();
        }
    }

    /**
     * Re-connects the specified edge to the given source node and target node
     * and afterwards invalidates the edge's realizer.
     *
     * @see #createEdge(Node2, Node2)
     */
    public void reconnectEdge(Edge edge, Node2 source, Node2 target) {
        super.reconnectEdge(edge, source, target);
        // Same order as above: reconnect first, then invalidate, skipped when there is no
        // realizer.
        EdgeComponent realizer = getEdgeRealizer(edge);
        if (realizer != null) {
            realizer.invalidate();
        }
    }

    /**
     * Restores some of the layout information associated with an edge.
     *
     * <br/><br/>
     * Allowed values for the restoration type include the inclusive disjunction
     * of {@link #KEEP_BENDS}, {@link #KEEP_LABELS}, {@link #KEEP_LAYOUT},
     * and {@link #KEEP_POSITIONS}.
     *
     * <br/><br/>
     * This operation is implemented as follows:
     * <ol>
     * <li>Create some back-up structures for the parts that need to be restored.</li>
     * <li>Reset the layout of the edge.</li>
     * <li>Finally, restore the specified subset of the layout information
     * from the back-up structures to the edge's realizer.</li>
     * </ol>
     * Without {@link #KEEP_LAYOUT} the source and target label components
     * are cleared.
     *
     * @param edge the edge to restore
     * @param restoreType flags that describe the exact restoration type.
     */
    public void restoreEdgeLayout(Edge edge, int restoreType) {
        // Each flag is tested by masking, so flags can be combined freely and unknown bits are
        // ignored. ALL (-1) has every bit set and restores everything. NONE (0) restores nothing.
        // A value of 1 or 8 also behaves like NONE, because bits 0 and 3 are never tested.
        // KEEP_BENDS is 2, KEEP_LABELS 4, KEEP_LAYOUT 16 and KEEP_POSITIONS 32.
        final boolean lbends = (restoreType & KEEP_BENDS) == KEEP_BENDS;
        final boolean lall   = (restoreType & KEEP_LAYOUT) == KEEP_LAYOUT;
        final boolean lpos   = (restoreType & KEEP_POSITIONS) == KEEP_POSITIONS;
        final boolean lstyle = (restoreType & KEEP_LABELS) == KEEP_LABELS;
        EdgeComponent realizer = getEdgeRealizer(edge);
        Point2[] labels = null;

        // All backups are taken before resetEdgeLayout below, because the reset overwrites the
        // state they copy. Label boxes are stored by index and written back by the same index, so
        // this relies on the reset keeping the number and order of the labels.
        if (lstyle) {
            labels = new Point2[realizer.labelCount()];
            for (int i = 0, len = labels.length; i < len; i++) {
                labels[i] = realizer.getLabel(i).getBox();
            }
        }
        NodePort llayout1 = NodePort.getSourceComponent(realizer);
        NodePort llayout2 = NodePort.getTargetComponent(realizer);

        Point2D2 siposet = realizer.getSourcePoint();
        Point2D2 bposet = realizer.getTargetPoint();

        Bend[] bpos = null;
        // The bend objects themselves are kept, not just their coordinates.
        if (lbends) {
            bpos = new Bend[realizer.bendCount()];
            for (int i = 0; i < bpos.length; i++) {
                bpos[i] = realizer.getBend(i);
            }
        }

        // Styles are always read but written back only with KEEP_POSITIONS.
        ElementStyle stls = realizer.getSourceStyle();
        ElementStyle stle = realizer.getTargetStyle();
        // After the reset, the backups are written to the same realizer object fetched above.
        resetEdgeLayout(edge);

        if (lpos) {
            realizer.setSourceStyle(stls);
            realizer.setTargetStyle(stle);
        }
        if (lbends) {
            // The first bend is inserted with no reference bend, and each later bend relative to
            // the one before it, which rebuilds the saved order. With zero saved bends, whatever
            // bends the reset left are not cleared.
            if (bpos.length > 0) {
                realizer.clearBends();
                realizer.insertBend(bpos[0], null, 1);
                for (int i = 1; i < bpos.length; i++) {
                    realizer.insertBend(bpos[i], bpos[i-1], 1);
                }
            }
            // End points are restored only together with KEEP_BENDS, even when the edge had no
            // bends.
            realizer.setSourcePoint(siposet);
            realizer.setTargetPoint(bposet);
        }
        if (lall) {
            NodePort.setSourceComponent(llayout1, realizer);
            NodePort.setTargetComponent(llayout2, realizer);
        }
        else {
            // Without KEEP_LAYOUT both label components are cleared rather than left as the reset
            // produced them.
            NodePort.setTargetComponent(null, realizer);
            NodePort.setSourceComponent(null, realizer);
        }
        if (lstyle) {
            EdgeLabelComponent edgeLabel;
            for (int i = 0, len = labels.length; i < len; i++) {
                edgeLabel = realizer.getLabel(i);
                // The saved box is turned into a parameter by the label's current model, so the
                // label is placed at its saved box again.
                edgeLabel.setModelParameter(edgeLabel.getParameterFor(labels[i]));
            }
        }
    }

    /**
     * Notifies all registered update listeners.
     * @see UpdateListener
     */
    public void fireUpdate(Object inputMode) {
        // Listeners are copied into an array first, so a listener can add or remove listeners
        // while being notified without a ConcurrentModificationException. Such changes take effect
        // from the next call. The event is created only if someone listens.
        if (!updateListeners.isEmpty()) {
            final UpdateEvent event = new UpdateEvent(this, inputMode);
            final UpdateListener[] array = new UpdateListener[updateListeners.size()];
            updateListeners.toArray(array);

            for (int i = 0; i < array.length; i++) {
                array[i].onUpdate(event);
            }
        }
    }

    /**
     * Sets the InputMode that is currently used by the view.
     */
    public void setInputMode(InputMode inputMode) {
        this.inputMode = inputMode;
    }

    /**
     * Returns the InputMode that is currently used by the view.
     */
    public InputMode getInputMode() {
        return inputMode;
    }

    // CREATING ELEMENTS

    /**
     * Creates an edge between the two nodes specified by the source and target
     * node, using a copy of the default edge realizer.
     * @see #createEdgeWithRealizer
     */
    public Edge createEdge(Node2 source, Node2 target) {
        return createEdgeWithRealizer(source, target, defaultEdgeRealizer.createCopy());
    }

    /**
     * Creates an edge with the specified realizer between the source node and the
     * target node.
     *
     * @see #createEdge
     */
    public Edge createEdgeWithRealizer(Node2 source, Node2 target, EdgeComponent realizer) {
        return createEdgeWithPortsAndRealizer(source, null, target, null,
                0,
                0,
                realizer);
    }

    /**
     * Creates an edge between the two nodes specified by the source and
     * target node, using a copy of the default edge realizer.
     *
     * @see #createEdgeWithRealizer
     * @see #createEdge
     */
    public Edge createEdgeWithPorts(Node2 source, Edge sourcePort, Node2 target, Edge targetPort, int sourceIndex, int targetIndex) {
        return createEdgeWithPortsAndRealizer(source, sourcePort, target, targetPort, sourceIndex, targetIndex, defaultEdgeRealizer.createCopy());
    }

    /**
     * Creates an edge with the specified realizer between the specified nodes.
     * If listeners are registered, a graph event is fired for the new edge.
     *
     * @see #createEdgeWithRealizer
     * @see #createEdge
     * @see #createEdgeWithPorts
     */
    public Edge createEdgeWithPortsAndRealizer(Node2 source, Edge sourcePort, Node2 target, Edge targetPort, int sourceIndex, int targetIndex, EdgeComponent realizer) {
        // The realizer is used as given, not copied. The create methods that take no realizer pass
        // a fresh copy of the default, so the default itself is never attached to an element.
        Edge edge = new RealizedEdge(this, source, sourcePort, target, targetPort, sourceIndex, targetIndex, realizer);
        if (hasListeners()) {
            fireGraphEvent(new UndoEdit(this, (byte) 1, edge));
        }
        return edge;
    }

    /**
     * Creates a node with a copy of the default node realizer.
     *
     * @see #createNodeWithRealizer
     */
    public Node2 createNode() {
        return createNodeWithRealizer(defaultNodeRealizer.createCopy());
    }

    /**
     * Creates a node with a copy of the default realizer at the specified location.
     */
    public Node2 createNodeAt(double x, double y) {
        NodeComponent realizer = defaultNodeRealizer.createCopy();
        // The copy is positioned before the node is created, so listeners of the creation event
        // already see the final location.
        realizer.setLocation(x, y);
        return createNodeWithRealizer(realizer);
    }

    /**
     * Creates a node at the specified location using a copy of the default
     * node realizer. The node will be labeled with the specified label text.
     *
     * @see #createNodeWithRealizer
     */
    public Node2 createNodeAtWithLabel(double x, double y, String label) {
        NodeComponent realizer = defaultNodeRealizer.createCopy();
        realizer.setLocation(x, y);
        realizer.setLabelText(label);
        return createNodeWithRealizer(realizer);
    }

    /**
     * Creates a node at the specified location and of the specified size using
     * a copy of the default node realizer. The node will be labeled with the
     * specified label text.
     *
     * @see #createNodeWithRealizer
     */
    public Node2 createLabeledNodeWithSize(double x, double y, double width, double height, String label) {
        NodeComponent realizer = defaultNodeRealizer.createCopy();
        // Location is set after the size, so the node ends at x, y whatever the resize does to its
        // position.
        realizer.setSize(width, height);
        realizer.setLocation(x, y);
        realizer.setLabelText(label);
        return createNodeWithRealizer(realizer);
    }

    /**
     * Creates a node with the specified realizer. If listeners are registered,
     * a graph event is fired for the new node.
     *
     * @see #createNodeAt
     * @see #createLabeledNodeWithSize
     * @see #createNodeAtWithLabel
     */
    public Node2 createNodeWithRealizer(NodeComponent realizer) {
        Node2 node = new RealizedNode(this, realizer);
        if (hasListeners()) {
            // The event is built only when listeners exist, so creating elements without listeners
            // fires nothing.
            fireGraphEvent(new UndoEdit(this, (byte) 0, node));
        }
        return node;
    }

    /**
     * Returns the bounding box enclosing all nodes and edges of this graph.
     *
     * @return a rectangle enclosing all data contained in this graph.
     */
    public Rectangle computeBounds() {
        // The negative size marks the rectangle as empty, which java.awt.Rectangle treats as
        // non-existent, so the first added box defines the bounds instead of being joined with the
        // origin. With no nodes and no edges the result keeps width and height -1.
        final Rectangle r = new Rectangle(0, 0, -1, -1);

        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            getNodeRealizer(nc.node()).addToBounds(r);
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            getEdgeRealizer(ec.edge()).addToBounds(r);
        }
        return r;
    }

    /**
     * Returns the bounding box enclosing all data contained in this graph
     * with a given realizer type.
     *
     * @return a rectangle enclosing all data of the given type.
     */
    public Rectangle computeBoundsForType(byte realizerType) {
        final Rectangle r = new Rectangle(0, 0, -1, -1);

        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            // Node realizers apply the type filter themselves. Edges are filtered here by their
            // realizer type.
            getNodeRealizer(nc.node()).addToBounds(r, realizerType);
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            if (getEdgeRealizer(ec.edge()).getRealizerType() == realizerType) {
                getEdgeRealizer(ec.edge()).addToBounds(r);
            }
        }
        return r;
    }

    public void setRealizerType(byte realizerType) {
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            getNodeRealizer(nc.node()).setRealizerType(realizerType);
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            getEdgeRealizer(ec.edge()).setRealizerType(realizerType);
        }
    }

    /**
     * Moves all nodes and bends of this graph so that the bounding box
     * starts at the specified location.
     *
     * @param x The x-coordinate of the suitable location
     * @param y The y-coordinate of the suitable location
     * @return bounds of the graph after moving it's contents
     * @see #computeBounds
     * @see #moveBends
     * @see #moveNodes
     */
    public Rectangle moveBoundsTo(double x, double y) {
        // Offsets are the target minus the current corner. For example, bounds at (10, 20) moved
        // to (0, 0) give dx = -10 and dy = -20.
        Rectangle bounds = computeBounds();
        double dx = x - bounds.getX();
        double dy = y - bounds.getY();
        moveNodes(nodes(), dx, dy);
        moveBends(getBendCursor(), dx, dy);
        // The returned rectangle keeps the size measured before the move, and its location is cut
        // to int. A target of (3.7, 2.2) is reported as (3, 2).
        bounds.setLocation((int) x, (int) y);
        return bounds;
    }

    /**
     * Returns a BendCursor containing all Bends of all edges.
     *
     * @return a BendCursor containing all Bends of all edges.
     */
    public BendCursor getBendCursor() {
        return new AllBendsCursor(this);
    }

    /**
     * Sets the node realizer whose copies are used for newly created nodes.
     * @see #createNodeWithRealizer(NodeComponent)
     */
    public void setDefaultNodeRealizer(NodeComponent nodeRealizer) {
        defaultNodeRealizer = nodeRealizer;
    }

    /**
     * Sets the edge realizer whose copies are used for newly created edges.
     * @see #createEdgeWithRealizer(Node2, Node2, EdgeComponent)
     */
    public void setDefaultEdgeRealizer(EdgeComponent edgeRealizer) {
        defaultEdgeRealizer = edgeRealizer;
    }

    /**
     * Returns the NodeRealizer that handles the appearance of newly created
     * nodes.
     * @return the default NodeRealizer
     */
    public NodeComponent getDefaultNodeRealizer() {
        return defaultNodeRealizer;
    }

    /**
     * Returns the EdgeRealizer that handles the appearance of newly created
     * edges.
     * @return the default EdgeRealizer
     */
    public EdgeComponent getDefaultEdgeRealizer() {
        return defaultEdgeRealizer;
    }

    // HANDLING NODES AND THEIR REALIZERS

    /**
     * Returns the NodeRealizer that controls the appearance and geometry of the
     * specified node.
     */
    public NodeComponent getNodeRealizer(Node2 node) {
        // The cast assumes every node was created by this graph as a RealizedNode. Any other Node2
        // fails with ClassCastException.
        return ((RealizedNode) node).realizer;
    }

    /**
     * Convenience method to access an edge's realizer.
     * Returns the edge's realizer of the specified edge.
     */
    public EdgeComponent getEdgeRealizer(Edge edge) {
        // The cast assumes every edge was created by this graph as a RealizedEdge. Any other Edge
        // fails with ClassCastException.
        return ((RealizedEdge) edge).realizer;
    }

    /**
     * Replaces the realizer of the specified node.
     *
     * @see #getNodeRealizer(Node2)
     */
    public void setNodeRealizer(Node2 node, NodeComponent realizer) {
        NodeComponent old = ((RealizedNode) node).realizer;

        // The new realizer is bound to the node before it is stored. The change event is fired
        // after the swap and carries both realizers, so listeners already see the new state.
        realizer.setNode(node);
        ((RealizedNode) node).realizer = realizer;
        fireChange(node, "realizer", old, realizer);
    }

    /**
     * Convenience method to replace an edge's realizer.
     * @see #getEdgeRealizer(Edge)
     */
    public void setEdgeRealizer(Edge edge, EdgeComponent realizer) {
        EdgeComponent old = ((RealizedEdge) edge).realizer;

        // The new realizer is bound to the edge before it is stored. The event is fired after the
        // swap, as for nodes.
        realizer.setEdge(edge);
        ((RealizedEdge) edge).realizer = realizer;
        fireChange(edge, "realizer", old, realizer);
    }

    /**
     * The realizer itself serves as the node's layout.
     */
    public NodeBounds2 getNodeLayout(Node2 node) {
        return getNodeRealizer(node);
    }

    /**
     * The realizer itself serves as the edge's layout.
     */
    public LabelPath getEdgeLayout(Edge edge) {
        return getEdgeRealizer(edge);
    }

    /**
     * A new array is built on each call. Its entries are the realizer's live labels, so changing
     * them changes the node.
     */
    public EdgeLabel[] getNodeLabelLayouts(Node2 node) {
        NodeComponent nodeRealizer = getNodeRealizer(node);
        EdgeLabel[] layout = new EdgeLabel[nodeRealizer.labelCount()];
        for (int i = 0; i < layout.length; ++i) {
            layout[i] = nodeRealizer.getLabel(i);
        }

        return layout;
    }

    /**
     * A new array is built on each call, holding the realizer's live labels.
     */
    public LabelCandidate[] getEdgeLabelLayouts(Edge edge) {
        EdgeComponent edgeRealizer = getEdgeRealizer(edge);
        LabelCandidate[] layout = new LabelCandidate[edgeRealizer.labelCount()];
        for (int i = 0; i < layout.length; ++i) {
            layout[i] = edgeRealizer.getLabel(i);
        }

        return layout;
    }

    public Node2 getNodeOfLabel(EdgeLabel label) {
        return ((NodeLabelComponent)label).getNode();
    }

    public Edge getEdgeOfLabel(LabelCandidate label) {
        return ((EdgeLabelComponent)label).getEdge();
    }

    // SELECTION HANDLING

    /**
     * Returns <code>true</code> if no node, edge, label, label component or
     * bend is selected.
     *
     * @return whether the selection is empty.
     */
    public boolean isSelectionEmpty() {
        // Stops at the first selected element. Label components are checked only on nodes, and
        // bends only on edges.
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            final Node2 node = nc.node();
            if (isNodeSelected(node)) {
                return false;
            } else {
                NodeComponent nodeRealizer = getNodeRealizer(node);
                if (nodeRealizer.labelCount() > 0) {
                    for (int k = 0; k < nodeRealizer.labelCount(); ++k) {
                        if (isLabelSelected(nodeRealizer.getLabel(k))) return false;
                    }
                }
                if (nodeRealizer.componentCount() > 0) {
                    for (Iterator it = nodeRealizer.components(); it.hasNext(); ) {
                        if (isLabelComponentSelected((NodePort)it.next())) {
                            return false;
                        }
                    }
                }
            }
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            final Edge edge = ec.edge();
            if (isEdgeSelected(edge)) {
                return false;
            } else {
                EdgeComponent edgeRealizer = getEdgeRealizer(edge);
                if (edgeRealizer.bendCount() > 0) {
                    for (BendCursor bc = edgeRealizer.bends(); bc.ok(); bc.next()) {
                        if (isBendSelected(bc.bend())) return false;
                    }
                }
                if (edgeRealizer.labelCount() > 0) {
                    for (int k = 0; k < edgeRealizer.labelCount(); ++k) {
                        if (isLabelSelected(edgeRealizer.getLabel(k))) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true if exactly one node or bend is selected.
     *
     * @return true if exactly one node or bend is selected
     */
    public boolean hasSingleSelectedItem() {
        // Edges and labels are not counted: one selected node plus one selected edge still yields
        // true. Both counts come from full scans of the graph.
        return (getSelectedNodeCursor().size() + getSelectedBends().size()) == 1;
    }

    /**
     * Returns an iterable object representing a sequence of the selected nodes.
     *
     * @return an iterable object representing a sequence of the selected nodes.
     * The objects delivered by the cursor are of type {@link Node2}.
     * @see #getSelectedEdgeCursor
     */
    public NodeCursor getSelectedNodeCursor() {
        // The result is a snapshot, so later selection changes do not affect the returned cursor.
        final NodeList2 nl = new NodeList2();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            final Node2 node = nc.node();
            if (isNodeSelected(node)) {
                nl.add(node);
            }
        }
        return nl.nodes();
    }

    /**
     * Returns an iterable object representing a sequence of the selected edges.
     *
     * @return an iterable object representing a sequence of the selected edges.
     * The objects delivered by the cursor are of type {@link Edge}.
     * @see #getSelectedNodeCursor
     */
    public EdgeCursor getSelectedEdgeCursor() {
        final EdgeList el = new EdgeList();
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            final Edge edge = ec.edge();
            if (isEdgeSelected(edge)) {
                el.add(edge);
            }
        }
        return el.edges();
    }

    /**
     * Returns an iterable object representing a sequence of the selected labels.
     *
     * @return an iterable object representing a sequence of the selected labels.
     * The objects delivered by the cursor are of type {@link NodeLabelComponent} or
     * {@link EdgeLabelComponent}.
     * @see #getSelectedNodeCursor
     * @see #getSelectedEdgeCursor
     */
    public Cursor2 getSelectedLabelCursor() {
        // Edge labels come before node labels in the result.
        BendList bl = new BendList();
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            final EdgeComponent edgeRealizer = getEdgeRealizer(ec.edge());
            if (edgeRealizer.labelCount() > 0) {
                for (int i = 0; i < edgeRealizer.labelCount(); i++) {
                    EdgeLabelComponent label = edgeRealizer.getLabel(i);
                    if (isLabelSelected(label)) {
                        bl.add(label);
                    }
                }
            }
        }
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            final NodeComponent nodeRealizer = getNodeRealizer(nc.node());
            if (nodeRealizer.labelCount() > 0) {
                for (int i = 0; i < nodeRealizer.labelCount(); i++) {
                    NodeLabelComponent label = nodeRealizer.getLabel(i);
                    if (isLabelSelected(label)) {
                        bl.add(label);
                    }
                }
            }
        }
        return bl.cursor();
    }

    /**
     * Returns an iterable object representing a sequence of the selected bends.
     *
     * @return an iterable object representing a sequence of the selected bends.
     * The objects delivered by the bend cursor are of type {@link Bend}.
     * @see #getSelectedNodeCursor
     * @see #getSelectedEdgeCursor
     */
    public BendCursor getSelectedBends() {
        // Collects from a cursor over every bend of every edge; the result does not change with
        // later selections.
        final BendCollector selectedBends = new BendCollector();
        for (BendCursor bc = getBendCursor(); bc.ok(); bc.next()) {
            final Bend bend = bc.bend();
            if (isBendSelected(bend)) {
                selectedBends.add(bend);
            }
        }
        return selectedBends.bends();
    }

    /**
     * Deselects all nodes, edges, edge labels, node labels, label components and bends.
     */
    public void unselectAll() {
        // The pre and post events bracket the whole pass, so listeners can treat the many single
        // changes as one.
        firePreEvent();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            final Node2 n = nc.node();
            setNodeSelected(n, false);
            final NodeComponent nodeRealizer = getNodeRealizer(n);
            if (nodeRealizer.labelCount() > 0) {
                for (int i = 0; i < nodeRealizer.labelCount(); i++) {
                    setLabelSelected(nodeRealizer.getLabel(i), false);
                }
            }
            if (nodeRealizer.componentCount() > 0) {
                for (Iterator it = nodeRealizer.components(); it.hasNext(); ) {
                    setLabelComponentSelected((NodePort)it.next(), false);
                }
            }
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            setEdgeSelected(e, false);
            final EdgeComponent edgeRealizer = getEdgeRealizer(e);
            if (edgeRealizer.labelCount() > 0) {
                for (int i = 0; i < edgeRealizer.labelCount(); i++) {
                    setLabelSelected(edgeRealizer.getLabel(i), false);
                }
            }
            for (BendCursor bc = edgeRealizer.bends(); bc.ok(); bc.next()) {
                setBendSelected(bc.bend(), false);
            }
        }
        firePostEvent();
    }

    /**
     * Deselects all nodes.
     */
    public void unselectNodes() {
        firePreEvent();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            setNodeSelected(nc.node(), false);
        }
        firePostEvent();
    }

    /**
     * Deselects all edges.
     */
    public void unselectEdges() {
        firePreEvent();
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            setEdgeSelected(ec.edge(), false);
        }
        firePostEvent();
    }

    /**
     * Deselects all bends of all edges.
     */
    public void unselectBends() {
        firePreEvent();
        for (BendCursor bc = getBendCursor(); bc.ok(); bc.next()) {
            setBendSelected(bc.bend(), false);
        }
        firePostEvent();
    }

    /**
     * Deselects all labels of all nodes and edges.
     */
    public void unselectLabels() {
        firePreEvent();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            NodeComponent realizer = getNodeRealizer(nc.node());
            for (int i = 0; i < realizer.labelCount(); i++) {
                setLabelSelected(realizer.getLabel(i), false);
            }
        }
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            EdgeComponent realizer = getEdgeRealizer(ec.edge());
            for (int i = 0; i < realizer.labelCount(); i++) {
                setLabelSelected(realizer.getLabel(i), false);
            }
        }
        firePostEvent();
    }

    /**
     * Deselects all label components of all nodes.
     */
    public void unselectLabelComponents() {
        firePreEvent();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            NodeComponent realizer = getNodeRealizer(nc.node());
            if (realizer.componentCount() > 0) {
                for (Iterator it = realizer.components(); it.hasNext(); ) {
                    setLabelComponentSelected((NodePort)it.next(), false);
                }
            }
        }
        firePostEvent();
    }

    /**
     * Moves the specified nodes by the given offsets.
     * Note that this operation does not fire any events.
     *
     * @param stop The NodeCursor referencing all to be moved nodes.
     * @param dx X-offset of the move.
     * @param dy Y-offset of the move.
     * @see #moveBends
     * @see #moveBoundsTo
     */
    public void moveNodes(NodeCursor stop, double dx, double dy) {
        // Unlike the selection setters, the cursor is rewound first, so a partly consumed cursor
        // still moves every node.
        for (stop.toFirst(); stop.ok(); stop.next()) {
            getNodeRealizer(stop.node()).moveBy(dx, dy);
        }
    }

    /**
     * Moves the specified bends by the given offsets.
     *
     * @param bc A BendCursor that references all bends to be moved.
     * @param dx X-offset of the move.
     * @param dy Y-offset of the move.
     * @see #moveNodes
     * @see #moveBoundsTo
     */
    public void moveBends(BendCursor bc, double dx, double dy) {
        // The cursor is rewound first, so every bend it holds is moved. No events are fired.
        for (bc.toFirst(); bc.ok(); bc.next()) {
            bc.bend().moveBy(dx, dy);
        }
    }

    /**
     * Deletes the currently selected elements: selected bends, labels and
     * label components are removed from their realizers, selected edges and
     * nodes are removed from the graph.
     */
    public void deleteSelection() {
        // Pre and post events are fired only when listeners exist. The finally block keeps them
        // paired even if a removal throws.
        boolean updated = hasListeners();
        if (updated) {
            firePreEvent();
        }
        try {
            for (EdgeCursor eCursor = edges(); eCursor.ok(); eCursor.next()) {
                final Edge edge = eCursor.edge();
                final EdgeComponent edgeRealizer = getEdgeRealizer(edge);

                // Selected bends and labels are looked for first, so the change event is fired
                // only for edges that will actually change, and only once per edge.
                boolean found = false;//iterate over bends and labels and try to find any selected
                for (BendCursor bCursor = edgeRealizer.bends(); !found && bCursor.ok(); bCursor.next()) {
                    found = isBendSelected(bCursor.bend());
                }
                for (int i = 0; !found && i < edgeRealizer.labelCount(); i++) {
                    found = isLabelSelected(edgeRealizer.getLabel(i));
                }
                if (found) {
                    //fire change event
                    fireEdgesChanged(new EdgeList(edge).edges());
                    //remove the selected bends and labels
                    EdgeComponent newRealizer = getEdgeRealizer(edge);//get new realizer
                    // The listener is notified before anything is removed. The realizer is fetched
                    // again after that call, so bends and labels are removed from whatever
                    // realizer the edge has once the listener returns.
                    for (BendCursor bCursor = newRealizer.bends(); bCursor.ok(); bCursor.next()) {
                        final Bend bend = bCursor.bend();
                        if (isBendSelected(bend)) {
                            newRealizer.removeBend(bend);
                        }
                    }
                    // Labels are removed from the highest index down, so a removal never shifts an
                    // index still to be visited. With labels 1 and 2 selected, counting upward
                    // would remove 1, shift label 2 down to index 1, and then skip it by checking
                    // index 2.
                    for (int i = newRealizer.labelCount(); i-- > 0; ) {
                        final EdgeLabelComponent edgeLabelRealizer = newRealizer.getLabel(i);
                        if (isLabelSelected(edgeLabelRealizer)) {
                            newRealizer.removeLabelAt(i);
                        }
                    }
                }
                // The edge itself is removed only if it is selected. A selected bend or label on
                // an unselected edge is removed while the edge stays.
                if (isEdgeSelected(edge)) {
                    removeEdge(edge);
                }
            }
            for (NodeCursor nCursor = nodes(); nCursor.ok(); nCursor.next()) {
                final Node2 node = nCursor.node();
                final NodeComponent nodeRealizer = getNodeRealizer(node);

                boolean found = false;//iterate over label components and labels and try to find any selected
                if (nodeRealizer.componentCount() > 0) {
                    for (Iterator it = nodeRealizer.components(); !found && it.hasNext(); ) {
                        found = isLabelComponentSelected((NodePort)it.next());
                    }
                }
                for (int i = 0; !found && i < nodeRealizer.labelCount(); i++) {
                    found = isLabelSelected(nodeRealizer.getLabel(i));
                }

                if (found) {
                    //fire change event
                    fireNodesChanged(new NodeList2(node).nodes());
                    //remove the selected label components and labels
                    NodeComponent node2Realizer = getNodeRealizer(node);//get new realizer

                    // Same downward order as for edge labels, for the same reason; the node labels
                    // below follow it too.
                    for (int i = node2Realizer.componentCount(); i-- > 0; ) {
                        NodePort labelRealizer = node2Realizer.getPort(i);
                        if (isLabelComponentSelected(labelRealizer)) {
                            node2Realizer.removeComponent(i);
                        }
                    }
                    for (int i = node2Realizer.labelCount(); i-- > 0; ) {
                        NodeLabelComponent labelRealizer = node2Realizer.getLabel(i);
                        if (isLabelSelected(labelRealizer)) {
                            node2Realizer.removeLabelAt(i);
                        }
                    }
                }
                // The node is removed only if it is selected. Selected labels and label components
                // on an unselected node are removed while the node stays.
                if (isNodeSelected(node)) {
                    removeNode(node);
                }
            }
        }
        finally {
            if (updated) {
                firePostEvent();
            }
        }
    }

    /**
     * Selects the nodes and bends that lie inside the given rectangle.
     *
     * @param bounds The rectangle to select in.
     */
    public void selectBoxContent(Rectangle bounds) {
        selectBoxContent(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Selects the nodes and bends that lie inside the given box.
     *
     * @param x      The x-coordinate of the box.
     * @param y      The y-coordinate of the box.
     * @param width  The width of the box.
     * @param height The height of the box.
     */
    public void selectBoxContent(double x, double y, double width, double height) {
        // This only adds to the selection: nothing outside the box is deselected, edges and labels
        // are never selected, and no pre or post events are fired.
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            final Node2 n = nc.node();
            if (getNodeRealizer(n).isInBox(x, y, width, height)) {
                ViewSupport.selectNode(this, n);
            }
        }
        for (BendCursor bc = getBendCursor(); bc.ok(); bc.next()) {
            final Bend b = bc.bend();
            if (b.isInBox(x, y, width, height)) {
                setBendSelected(b, true);
            }
        }
    }

    public GraphElement createNodeHandle(double x, double y, boolean resizeable) {
        return new GraphElement(this, x, y, resizeable, 0, 1, 2, 3, 4, 6, 5);
    }

    public GraphElement createNodeHandleAt(double x, double y) {
        return createNodeHandle(x, y, true);
    }

    /**
     * Sets the label text of the specified node.
     *
     * @param n    the node.
     * @param name the label text of the node.
     * @see #getNodeName
     */
    public void setNodeName(Node2 n, String name) {
        getNodeRealizer(n).setLabelText(name);
    }

    /**
     * Returns the label text of the node.
     *
     * @param n the node whose label text is queried.
     * @see #setNodeName
     */
    public String getNodeName(Node2 n) {
        return getNodeRealizer(n).getLabelText();
    }

    /**
     * Sets the label text of the specified edge.
     *
     * @param edge the edge.
     * @param name the label text of the edge.
     * @see #getEdgeName
     */
    public void setEdgeName(Edge edge, String name) {
        EdgeComponent edgeRealizer = getEdgeRealizer(edge);
        edgeRealizer.setLabelText(name);
    }

    /**
     * Retrieves the label text of the specified edge.
     *
     * @param edge the edge whose label text is queried.
     */
    public String getEdgeName(Edge edge) {
        return getEdgeRealizer(edge).getLabelText();
    }

    // SELECTION HANDLING

    /**
     * Selects or deselects the specified edge.
     *
     * @param edge     the edge.
     * @param selected true if the edge shall be selected, false otherwise.
     * @see #isEdgeSelected
     * @see #setEdgesSelected
     */
    public void setEdgeSelected(Edge edge, boolean selected) {
        getEdgeRealizer(edge).setSelected(selected);
    }

    /**
     * Modifies the selection state of a Selectable object.
     *
     * @see #isLabelSelected
     */
    public void setLabelSelected(Selectable labelRealizer, boolean selected) {
        labelRealizer.setSelected(selected);
    }

    /**
     * Selects or unselects the specified bend.
     *
     * @see #isBendSelected
     */
    public void setBendSelected(Bend bend, boolean selected) {
        bend.setSelected(selected);
    }

    /**
     * Modifies the selection state of a label component.
     * @see #isLabelComponentSelected
     */
    public void setLabelComponentSelected(NodePort labelRealizer, boolean selected) {
        labelRealizer.setSelected(selected);
    }

    /**
     * Selects or deselects the edges specified by the given EdgeCursor.
     * Does nothing if the cursor is exhausted.
     *
     * @param ec       the edges to process.
     * @param selected true if the edge shall be selected, false otherwise.
     * @see #isEdgeSelected
     * @see #setEdgeSelected
     */
    public void setEdgesSelected(EdgeCursor ec, boolean selected) {
        // The do-while comes after the ok() test, so an exhausted cursor fires no events. The
        // cursor is not rewound: processing starts at its current position and leaves it
        // exhausted.
        if (ec.ok()) {
            firePreEvent();
            do {
                setEdgeSelected(ec.edge(), selected);

                ec.next();
            }
            while (ec.ok());
            firePostEvent();
        }
    }

    /**
     * Selects or deselects the specified node.
     *
     * @param n        the node.
     * @param selected true if the node shall be selected, false otherwise.
     * @see #isNodeSelected
     * @see #setAllSelected
     * @see #setNodesSelected
     */
    public void setNodeSelected(Node2 n, boolean selected) {
        getNodeRealizer(n).setSelected(selected);
    }

    /**
     * Selects or deselects the nodes specified by the given node cursor.
     * Does nothing if the cursor is exhausted.
     *
     * @param nc       the nodes to process.
     * @param selected true if the node shall be selected, false otherwise.
     * @see #isNodeSelected
     * @see #setAllSelected
     * @see #setNodeSelected
     */
    public void setNodesSelected(NodeCursor nc, boolean selected) {
        // Same scheme as for edges: no events for an exhausted cursor, and no rewinding.
        if (nc.ok()) {
            firePreEvent();
            do {
                setNodeSelected(nc.node(), selected);
                nc.next();
            }
            while (nc.ok());
            firePostEvent();
        }
    }

    /**
     * Selects or deselects the bends specified by the given bend cursor.
     * Does nothing if the cursor is exhausted.
     *
     * @param bc       the bends to process.
     * @param selected true if the bends shall be selected, false otherwise.
     */
    public void setBendsSelected(BendCursor bc, boolean selected) {
        // Same scheme as for edges: no events for an exhausted cursor, and no rewinding.
        if (bc.ok()) {
            firePreEvent();
            do {
                setBendSelected(bc.bend(), selected);
                bc.next();
            }
            while (bc.ok());
            firePostEvent();
        }
    }

    /**
     * Selects or deselects all bends of the specified edge.
     *
     * @param edge  the edge.
     * @param select true if all bends of the edge shall be selected, false
     * otherwise.
     * @see #setBendsSelected
     */
    public void setBendsSelectedOfEdge(Edge edge, boolean select) {
        EdgeComponent edgeRealizer = getEdgeRealizer(edge);
        // Events are fired only if the edge has at least one bend.
        setBendsSelected(edgeRealizer.bends(), select);
    }

    /**
     * Selects or deselects the bends of the edges specified by the given EdgeCursor.
     * Does nothing if the cursor is exhausted.
     *
     * @param ec       the edges whose bends are processed.
     * @param selected true if the bends shall be selected, false otherwise.
     */
    public void setBendsSelectedOfEdges(EdgeCursor ec, boolean selected) {
        if (ec.ok()) {
            firePreEvent();
            do {
                setBendsSelectedOfEdge(ec.edge(), selected);
                ec.next();
            }
            while (ec.ok());
            firePostEvent();
        }
    }

    /**
     * Selects or deselects all nodes and all bends.
     *
     * @param selected true if objects shall be selected, false otherwise.
     * @see #setNodesSelected
     * @see #setBendsSelectedOfEdges
     */
    public void setAllSelected(boolean selected) {
        // Only nodes and bends change; edges and labels keep their state. The nested calls fire
        // their own pre and post events inside this outer pair.
        firePreEvent();
        setNodesSelected(nodes(), selected);
        setBendsSelectedOfEdges(edges(), selected);
        firePostEvent();
    }

    /**
     * Retrieves the selection state of the specified edge.
     *
     * @param e the edge.
     * @return true if the edge is selected, false otherwise.
     * @see #isNodeSelected
     * @see #setEdgeSelected
     * @see #setEdgesSelected
     */
    public boolean isEdgeSelected(Edge e) {
        return getEdgeRealizer(e).isSelected();
    }

    /**
     * Returns if the given Selectable object is selected.
     * 
     * @see #isLabelComponentSelected
     * @see #isBendSelected
     * @see #isNodeSelected
     */
    public boolean isLabelSelected(Selectable labelRealizer) {
        return labelRealizer.isSelected();
    }

    /**
     * Returns true iff the specified <code>bend</code> is selected.
     * 
     * @see #setBendSelected
     */
    public boolean isBendSelected(Bend bend) {
        return bend.isSelected();
    }

    /**
     * Returns true iff the specified label component is selected.
     *
     * @see #setLabelComponentSelected
     */
    public boolean isLabelComponentSelected(NodePort labelRealizer) {
        return labelRealizer.isSelected();
    }

    /**
     * Returns true iff the specified <code>node</code> is selected.
     */
    public boolean isNodeSelected(Node2 node) {
        return getNodeRealizer(node).isSelected();
    }

    /**
     * Returns the x-coordinate of the specified node.
     *
     * @param n the node whose x-coordinate is desired.
     * @return the x-coordinate of <code>n</code>.
     * @see #getNodeY
     */
    public double getNodeX(Node2 n) {
        return getNodeRealizer(n).getX();
    }

    /**
     * Returns the y-coordinate of the specified node.
     *
     * @param n the node whose y-coordinate is desired.
     * @return the y-coordinate of <code>n</code>.
     * @see #getNodeX
     */
    public double getNodeY(Node2 n) {
        return getNodeRealizer(n).getY();
    }

    /**
     * Returns the width of the specified <code>node</code>.
     *
     * @param n the node whose width is desired.
     * @return the width of the node.
     */
    public double getNodeWidth(Node2 n) {
        return getNodeRealizer(n).getWidth();
    }

    /**
     * Returns the height of the specified node.
     *
     * @param n the node whose height is desired.
     * @return the height of the node.
     */
    public double getNodeHeight(Node2 n) {
        return getNodeRealizer(n).getHeight();
    }

    public double getNodeDepth(Node2 n) {
        return getNodeRealizer(n).getDepth();
    }

    public double getNodeAngle(Node2 n) {
        return getNodeRealizer(n).getAngle();
    }

    /**
     * Moves the specified node to a new location.
     *
     * @param n  the node.
     * @param x0 the new x-coordinate of the node.
     * @param y0 the new y-coordinate of the node.
     * @see #setNodeSize
     * @see #setNodeCenter
     */
    public void setNodeLocation(Node2 n, double x0, double y0) {
        NodeComponent nodeRealizer = getNodeRealizer(n);
        nodeRealizer.setLocation(x0, y0);
    }

    /**
     * Resizes the specified node.
     *
     * @param n      the node.
     * @param width  the new width of the node.
     * @param height the new height of the node.
     * @see #setNodeLocation
     * @see #setNodeCenter
     */
    public void setNodeSize(Node2 n, double width, double height) {
        getNodeRealizer(n).setSize(width, height);
    }

    /**
     * Moves the center of the specified node.
     *
     * @param n the node.
     * @param x the new center x-coordinate of the node.
     * @param y the new center y-coordinate of the node.
     * @see #setNodeLocation
     * @see #setNodeSize
     */
    public void setNodeCenter(Node2 n, double x, double y) {
        getNodeRealizer(n).setCenter(x, y);
    }

    // VISUAL ATTRIBUTES

    /**
     * Stores the URL of the hosted graph structure and notifies the change
     * listeners.
     *
     * @param url the URL of the resource behind the current graph data.
     * @see #getURL
     */
    public void setURL(URL url) {
        // The old value is read before the assignment. The event is fired even when the URL is
        // unchanged.
        URL old = getURL();
        this.url = url;
        fireChange(this, "URL", old, url);
    }

    /**
     * Returns the URL set with {@link #setURL(URL)}.
     *
     * @return the URL of the resource behind the current graph data.
     */
    public URL getURL() {
        return url;
    }

    // page and layer handling

    /**
     * Adds an overlay to the overlay list. No check is performed if the overlay
     * has already been added to the overlays.
     *
     * @param overlay The Overlay.
     * @see #getOverlays
     * @see #removeOverlay
     */
    public void addOverlay(Overlay overlay) {
        overlays.append(overlay);
    }

    /**
     * Returns an iterable object representing a sequence of the Overlays of this view.
     *
     * @return an iterable object representing a sequence of the Overlays.
     * The objects delivered by the cursor are of type {@link Overlay}.
     * @see #addOverlay
     * @see #removeOverlay
     */
    public Cursor2 getOverlays() {
        return overlays.cursor();
    }

    /**
     * Removes an overlay from this graph view.
     *
     * @param overlay The Overlay.
     * @see #addOverlay
     */
    public void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * Returns an iterable object representing a sequence of the Layers of this
     * view.
     *
     * @return an iterable object representing a sequence of the Layers. The
     *         objects delivered by the cursor are of type {@link Layer}.
     * @see #addLayer
     * @see #removeLayer
     */
    public Cursor2 getLayers() {
        return layers.cursor();
    }

    /**
     * Returns the active layer. If none has been set, the first layer is
     * returned, or <code>null</code> if there are no layers.
     *
     * @see #setActiveLayer
     */
    public Layer getActiveLayer() {
        if (activeLayer != null) {
            return activeLayer;
        } else {
            // Without an explicitly set layer the first layer stands in, so the result changes as
            // layers are added or removed.
            return (layers.size() > 0) ? (Layer) layers.first() : null;
        }
    }

    /** Sets the active layer.
     *  @see #addLayer(Layer)
     */
    public void setActiveLayer(Layer layer) {
        activeLayer = layer;
    }

    /**
     * Adds a Layer to the layer list. No check is performed if the layer has
     * already been added to the layers.
     *
     * @param layer The Layer.
     * @see #getLayers()
     * @see #removeLayer(Layer)
     * @see #setActiveLayer(Layer)
     */
    public void addLayer(Layer layer) {
        layers.append(layer);
    }

    /**
     * Removes a layer from the layer list. If it is the active layer, the
     * active layer is reset.
     *
     * @param layer The Layer.
     * @see #getLayers
     * @see #addLayer
     */
    public void removeLayer(Layer layer) {
        // The comparison uses getActiveLayer, so removing the first layer while none is set
        // explicitly also calls the reset, which changes nothing. Afterwards the new first layer
        // takes over.
        if (getActiveLayer() == layer) {
            setActiveLayer(null);
        }
        layers.remove(layer);
    }

    /**
     * Refreshes all layers.
     */
    public void refreshLayers() {
        for (Cursor2 layerCursor = layers.cursor(); layerCursor.ok(); layerCursor.next()) {
            ((Layer) layerCursor.current()).refresh();
        }
    }

    /**
     * Lets all layers repaint the given area.
     *
     * @param x X-coordinate of the left upper corner of the area.
     * @param y Y-coordinate of the left upper corner of the area.
     * @param w the width of the area
     * @param h the height of the area.
     */
    public void paintLayersInRect(double x, double y, double w, double h) {
        for (Cursor2 layerCursor = layers.cursor(); layerCursor.ok(); layerCursor.next()) {
            ((Layer) layerCursor.current()).repaint(x, y, w, h);
        }
    }

    /**
     * Commits the active layer if it is a {@link ViewComponent}.
     */
    public void commitActiveLayer() {
        // A null active layer fails the instanceof test, so with no layers nothing happens.
        if (!(getActiveLayer() instanceof ViewComponent)) {
            return;
        }
        ((ViewComponent) getActiveLayer()).commit();
    }

    //Listener and update propagation management

    /**
     * Listener that is informed when nodes or edges of the graph change.
     *
     * @see #setViewListener(ViewListener)
     */
    public static interface ViewListener {
        /**
         * Notifies the view listener about changed nodes.
         *
         * @param graph   The source object that gets changed.
         * @param changed The nodes that changed.
         */
        public void onNodesChanged(GraphView graph, NodeCursor changed);

        /**
         * Notifies the view listener about changed edges.
         *
         * @param graph   The source object that gets changed.
         * @param changed The edges that changed.
         */
        public void onEdgesChanged(GraphView graph, EdgeCursor changed);
    }

    /**
     * Registers the specified listener.
     * Only one listener can be registered at the same time and notifications will
     * be ignored as long as no listener is registered.
     *
     * @see #getViewListener()
     * @see ViewListener
     * @see #fireSelectionChanged()
     */
    public void setViewListener(GraphView.ViewListener listener) {
        // There is only one slot: setting a listener replaces the previous one, and null turns
        // node and edge notifications off.
        this.viewListener = listener;
    }

    /**
     * Returns the {@link ViewListener listener} that has previously been
     * set using {@link #setViewListener(GraphView.ViewListener)}.
     */
    public GraphView.ViewListener getViewListener() {
        return viewListener;
    }

    /**
     * Notifies the registered listener that all nodes and all edges changed.
     *
     * @see #setViewListener(ViewListener)
     */
    public void fireSelectionChanged() {
        firePreEvent();
        // Cursors over all nodes and all edges are passed, not only the selected ones.
        fireNodesChanged(nodes());
        fireEdgesChanged(edges());
        firePostEvent();
    }

    /**
     * Invokes {@link ViewListener#onEdgesChanged(GraphView, EdgeCursor)}
     * of the registered listener.
     */
    public void fireEdgesChanged(EdgeCursor ec) {
        if (viewListener != null) {
            viewListener.onEdgesChanged(this, ec);
        }
    }

    /**
     * Invokes {@link ViewListener#onNodesChanged(GraphView, NodeCursor)}
     * of the registered listener.
     */
    public void fireNodesChanged(NodeCursor nc) {
        if (viewListener != null) {
            viewListener.onNodesChanged(this, nc);
        }
    }

    /**
     * Adds a listener that will be notified by {@link #fireUpdate(Object)}.
     */
    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    /**
     * Removes a listener from the view.
     */
    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Returns an iterator over the update listeners of this view.
     */
    public Iterator getUpdateListeners() {
        // The iterator runs over the live list. Adding or removing listeners while using it makes
        // ArrayList throw ConcurrentModificationException on the next step.
        return updateListeners.iterator();
    }

    /**
     * Adds a listener that will be notified by
     * {@link #fireChange(Object, String, Object, Object)}.
     */
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Removes a listener from the view.
     */
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Returns an iterator over the change listeners of this view.
     */
    public Iterator getChangeListeners() {
        // The iterator runs over the live list, with the same ConcurrentModificationException rule
        // as for update listeners.
        return changeListeners.iterator();
    }

    /**
     * Notifies registered {@link ChangeListener ChangeListeners} about
     * a changed property.
     *
     * @param source the object that has been modified.
     * @param property string that identifies the property that has changed.
     * @param oldValue the value that has been set before the modification.
     * @param newValue the new value of the property.
     */
    public void fireChange(Object source, String property, Object oldValue, Object newValue) {
        // Same snapshot scheme as fireUpdate: the array lets listeners change the list during
        // notification.
        if (!changeListeners.isEmpty()) {
            ChangeEvent event = new ChangeEvent(this, source, property, oldValue, newValue);
            ChangeListener[] array = new ChangeListener[changeListeners.size()];
            changeListeners.toArray(array);

            for (int i = 0; i < array.length; i++) {
                array[i].onChange(event);
            }
        }
    }

    // The names under which the view's callers ask for the members above.

    public NodeComponent getNodeComponent(Node2 node) { return getNodeRealizer(node); }

    public NodeComponent getRealizer(Node2 node) { return getNodeRealizer(node); }

    public EdgeComponent getEdgeComponent(Edge edge) { return getEdgeRealizer(edge); }

    public void setEdgeComponent(Edge edge, EdgeComponent realizer) { setEdgeRealizer(edge, realizer); }

    public Node2 createNode(NodeComponent realizer) { return createNodeWithRealizer(realizer); }

    /** Gives new nodes copies of the default node realizer. */
    public ViewFactories.NodeRealizerFactory getNodeRealizerFactory() { return () -> getDefaultNodeRealizer().createCopy(); }

    public ViewFactories.EdgeRealizerFactory getEdgeRealizerFactory() { return () -> getDefaultEdgeRealizer().createCopy(); }

    /** Opens a group of changes, as {@link #firePreEvent()}. */
    public void beginChange() { firePreEvent(); }

    public void endChange() { firePostEvent(); }

    /** Redraws the graph in all views, as {@link #refreshLayers()}. */
    public void updateViews() { refreshLayers(); }

    public void refresh() { refreshLayers(); }

    /** The group hierarchy of the view; null if it has none. */
    public HierarchyManager getHierarchy() { return HierarchyManager.of(this); }

    public HierarchyManager getHierarchyManager() { return getHierarchy(); }

    public boolean hasSelection() { return !isSelectionEmpty(); }

    public NodeCursor selectedNodes() { return getSelectedNodeCursor(); }

    public NodeCursor allNodes() { return nodes(); }

    public boolean isSelected(Node2 node) { return isNodeSelected(node); }

    public void setSelected(Node2 node, boolean selected) { setNodeSelected(node, selected); }

    public void select(Node2 node, boolean selected) { setNodeSelected(node, selected); }

    public void selectNodes(NodeCursor nc) { setNodesSelected(nc, true); }

    public Provider getData(Object key) { return getDataProvider(key); }

    public void putData(Object key, Provider provider) { addDataProvider(key, provider); }

    public void removeData(Object key) { removeDataProvider(key); }

    /** The filter under the key (a provider that accepts the elements a command works on), as {@link #getData}. */
    public Provider getFilter(Object key) { return getDataProvider(key); }

    public void setFilter(Object key, Provider filter) { addDataProvider(key, filter); }

    public void removeFilter(Object key) { removeDataProvider(key); }

    public Rectangle moveTo(double x, double y) { return moveBoundsTo(x, y); }

    /** Tells the view listener that the nodes are about to change, so it can keep their realizers. */
    public void backupRealizers(NodeCursor nc) { fireNodesChanged(nc); }

    public void saveNodeState(NodeCursor nc) { fireNodesChanged(nc); }

    public void saveEdgeState(EdgeCursor ec) { fireEdgesChanged(ec); }

    /** Hears of each created and removed element, as {@link #addListener}. */
    public void addGraphListener(ListenableGraph.Listener listener) { addListener(listener); }

    public void removeGraphListener(ListenableGraph.Listener listener) { removeListener(listener); }

    /** Hears of each changed property, as {@link #addChangeListener}. */
    public void addChangedListener(ChangeListener listener) { addChangeListener(listener); }

    public void removeChangedListener(ChangeListener listener) { removeChangeListener(listener); }

    /** Whether the part (a label, a port, a bend) is selected. */
    public boolean isSelected(Selectable part) { return isLabelSelected(part); }

    public void setSelected(Selectable part, boolean selected) { setLabelSelected(part, selected); }

    /** The selected ports. */
    public Cursor2 selectedNodeElements() { return selectedParts(false); }

    /** The selected node labels. */
    public Cursor2 selectedLabelElements() { return selectedParts(true); }

    private Cursor2 selectedParts(boolean labels) {
        BendList parts = new BendList();
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            NodeComponent r = getNodeRealizer(nc.node());
            for (int i = 0, n = labels ? r.labelCount() : r.portCount(); i < n; i++) {
                Selectable s = labels ? r.getLabel(i) : r.getPort(i);
                if (s.isSelected()) parts.add(s);
            }
        }
        return parts.cursor();
    }

    /** The tool hears of each node whose selection changes ({@link app.editor.Tool#handlePress}). */
    public void addTool(final app.editor.Tool tool) {
        addChangeListener(new ChangeListener() {
            public void onChange(ChangeEvent e) {
                if ("selected".equals(e.getPropertyName()) && e.getSubject() instanceof NodeComponent) {
                    tool.handlePress(new app.editor.PressEvent(GraphView.this, ((NodeComponent) e.getSubject()).getNode()));
                }
            }
        });
    }

    /**
     * Creates the context used to add, remove and create labels.
     */
    protected LabelLayoutContext createLabelFactory() {
        return new LabelFactory();
    }

    private class LabelFactory implements LabelLayoutContext {
        /**
         * Refers to the enclosing view, and getLayoutGraph returns it, so the casts to GraphView
         * below always hold.
         */
        private final GraphView owner = GraphView.this;

        public LayoutGraph getLayoutGraph() {
            return owner;
        }

        public void addNodeLabel(Node2 node, EdgeLabel label) {
            if (label instanceof NodeLabelComponent) {
                NodeLabelComponent nll = (NodeLabelComponent)label;
                NodeComponent realizer = nll.getRealizer();
                if (realizer != null) {
                    // The duplicate check uses identity and looks only at the realizer the label
                    // already belongs to, not at the target node's realizer. A label found there
                    // is rejected with IllegalArgumentException.
                    for (int i = 0, n = realizer.labelCount(); i < n; ++i) {
                        if (realizer.getLabel(i) == nll) {
                            throw new IllegalArgumentException("NodeLabelLayout already added!");
                        }
                    }
                }
                ((GraphView)getLayoutGraph()).getNodeRealizer(node).addLabel(nll);
            } else {
                // Only NodeLabelComponent instances can be added. Any other EdgeLabel type throws.
                throw new IllegalArgumentException(label + " is not instance of y.view.NodeLabel");
            }
        }

        /**
         * Only NodeLabelComponent instances can be removed; any other type throws instead of being
         * ignored.
         */
        public void removeNodeLabel(Node2 node, EdgeLabel label) {
            if (label instanceof NodeLabelComponent) {
                ((GraphView)getLayoutGraph()).getNodeRealizer(node).removeLabel((NodeLabelComponent)label);
            } else {
                throw new IllegalArgumentException(label + " is not instance of y.view.NodeLabel");
            }
        }

        public EdgeLabel createNodeLabel(Node2 node, Point2 pos) {
            // Without a model the label uses an OffsetLabelModel.
            return createNodeLabel(node, pos, new OffsetLabelModel());
        }

        public EdgeLabel createNodeLabel(Node2 node, Point2 pos, EdgeLabelModel model) {
            GraphView gv = (GraphView)getLayoutGraph();
            // The label is created from the node's realizer but not added here; callers add it
            // with addNodeLabel.
            NodeLabelComponent label = gv.getNodeRealizer(node).createLabel();
            label.setPlacementMode((byte)0x4);
            label.setInsets(new Insets(0, 0, 0, 0));
            // The content size is taken from the candidate box, with zero insets. The model
            // parameter is computed from that box relative to the node's layout.
            label.setContentSize(pos.getWidth(), pos.getHeight());
            label.setModel(model, model.createParameter(pos, gv.getLayout(node)));
            return label;
        }

        public void addEdgeLabel(Edge edge, LabelCandidate label) {
            if (label instanceof EdgeLabelComponent) {
                EdgeLabelComponent el = (EdgeLabelComponent)label;
                EdgeComponent realizer = el.getRealizer();
                if (realizer != null) {
                    // Same identity check as for node labels, against the realizer the label
                    // already belongs to.
                    for (int i = 0, n = realizer.labelCount(); i < n; ++i) {
                        if (realizer.getLabel(i) == el) {
                            throw new IllegalArgumentException("EdgeLabelLayout already added!");
                        }
                    }
                }
                ((GraphView)getLayoutGraph()).getEdgeRealizer(edge).addLabel(el);
            } else {
                // Only EdgeLabelComponent instances can be added. Any other type throws.
                throw new IllegalArgumentException(label + " is not instance of y.view.EdgeLabel");
            }
        }

        public void removeEdgeLabel(Edge edge, LabelCandidate label) {
            if (label instanceof EdgeLabelComponent) {
                ((GraphView)getLayoutGraph()).getEdgeRealizer(edge).removeLabel((EdgeLabelComponent)label);
            } else {
                throw new IllegalArgumentException(label + " is not instance of y.view.EdgeLabel");
            }
        }

        public LabelCandidate createEdgeLabel(Edge edge, Point2 pos) {
            return createEdgeLabel(edge, pos, new PolarLabelModel(), null);
        }

        public LabelCandidate createEdgeLabel(Edge edge, Point2 pos, LabelModel labelModel, LabelSideConstraints c) {
            GraphView gv = (GraphView)getLayoutGraph();
            // Same pattern for edges, again without adding the label. Here the parameter is
            // derived from the edge path and the bounds of both end nodes.
            EdgeLabelComponent label = gv.getEdgeRealizer(edge).createLabel();
            label.setPlacementMode((byte)0x4);
            label.setInsets(new Insets(0, 0, 0, 0));
            label.setContentSize(pos.getWidth(), pos.getHeight());
            label.setModel(labelModel, labelModel.createParameter(pos, gv.getEdgeLayout(edge), gv.getNodeLayout(edge.source()), gv.getNodeLayout(edge.target())));
            // Side constraints are applied only when given. The two-argument form passes none and
            // uses a PolarLabelModel.
            if (c != null) {
                label.setConstraints(c);
            }
            return label;
        }
    }
}
