/*
 * Lays out a directed graph as a series-parallel drawing. doLayout first reduces the graph to a
 * series-parallel decomposition held in a separate reduced graph and fails with GraphException
 * when that is impossible. It then orders the decomposition nodes children-first, lays each one
 * out through a cached DecompositionNode, and pushes offsets from parents down to children,
 * rebuilding the paths of edges that helper nodes stand for. Label positions are then moved to
 * absolute coordinates, the graph is restored and the helper nodes are removed. LayoutState and
 * DecompositionContext carry the shared state of one run, and the static cancelled flag can end
 * most loops early.
 */
package app.layout.seriesparallel;

import app.geom.Point2D2;
import app.geom.PointIterator;
import app.geometry.PointList;
import app.graph.AbstractLayouter;
import app.graph.BoundsValidator;
import app.graph.DefaultLabelLayoutTranslator;
import app.graph.DefaultLabelModel;
import app.graph.LabelLayoutGraph;
import app.graph.LabelLayoutKey;
import app.graph.LabelLayouter;
import app.graph.LabelPath;
import app.graph.LabelPlacementInfo;
import app.graph.LabelPostProcessor;
import app.graph.LabelSideConstraints;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.graph.base.GraphException;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.algo.GraphCopier;
import app.graph.util.Sorting;
import app.layout.grouping.GroupingHelper;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.GraphUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Public layouter, configured through its setters before a run; canLayout and doLayout are the
 * entry points that AbstractLayouter drives.
 */
public class SeriesParallelLayouter
      extends AbstractLayouter {

    public static final String EDGE_LAYOUT_KEY = "y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

    /**
     * Tolerance used by updateEdgeBends to decide whether the last copied bend already lies on the
     * helper node's center x, so that no duplicate point is added.
     */
    private static final double EPSILON = 0.00001D;

    /**
     * Created once and never replaced; it backs the label layouter and user data accessors, and
     * setTightPacking adds it as a layout stage or removes it.
     */
    private final LabelHelper labelHelper;

    /**
     * Caches the decomposition node created for each node.
     */
    private NodeIntMap decompositionCache;
    /**
     * Only stored and returned here; the default instance is built with the byte argument 1.
     */
    private Decomposer decomposer;
    private Comparator outEdgeComparator;

    /**
     * The spacing values below are only stored and returned by their accessors in this class.
     */
    private double layerGap = 30D;
    private double balanceFactor = 0.25D;
    private double edgeGap = 10D;
    private double horizontalLabelGap = 10D;
    private double verticalLabelGap = 10D;
    private double labelPadding = 5D;

    /**
     * Kept between 0 and 1 because setRatio clamps every value it is given.
     */
    private double ratio = 0.5D;

    private boolean considerNodeLabels;
    private boolean considerEdgeLabels;

    private boolean tightPacking;
    private boolean assignPorts;
    /**
     * Starts as true, so the constructor disables the layout stage.
     */
    private boolean deferLayout = true;

    /**
     * Holds one of the PORT_MODE constants; setPortMode stores any byte without checking it.
     */
    private byte portMode;

    private EdgeOrder edgeOrder;
    /**
     * Copy of the graph taken right after a successful reduction in doLayout; layoutNode clears it
     * before each decomposition node is laid out.
     */
    private GraphCopier graphInfo;

    /**
     * Shared by every instance. Each method copies it into a local when it starts, so setting it
     * affects only the calls that begin afterwards.
     */
    public static boolean cancelled;

    public SeriesParallelLayouter() {
        decomposer = new DefaultDecomposer((byte) 1);
        outEdgeComparator = new OutEdgeComparator();
        portMode = 0;
        // With deferLayout at its default of true this disables the layout stage.
        setLayoutStageEnabled(!deferLayout);
        // A label model with auto-adjust turned off becomes the default for labels this layouter
        // handles.
        DefaultLabelModel labelModel = new DefaultLabelModel();
        labelModel.setAutoAdjust(false);
        setDefaultLabelModel(labelModel);
        edgeOrder = new EdgeOrder();
        labelHelper = new LabelHelper();
    }

    /**
     * Runs the reduction on a throw-away state, then restores the graph and frees the context and
     * state, so the graph ends as it started whatever the answer is.
     */
    protected boolean canLayout(LayoutGraph graph) {
        LayoutState state = new LayoutState(graph, this);
        DecompositionContext ctx = new DecompositionContext(graph, state);

        // No reduced graph is passed here because only the yes or no answer is needed.
        boolean result = reduceSeriesParallel(graph, null, ctx);

        ctx.restore(graph);
        ctx.release();
        state.dispose();

        return result;
    }

    /**
     * Returns false for a null or empty graph. For an ungrouped graph every node first goes
     * through GroupingHelper, and any node the helper flags that still has edges makes the answer
     * false. Otherwise Reducer.reduce decides, and it receives debugGraph, which doLayout later
     * reads as the reduced graph.
     */
    private boolean reduceSeriesParallel(LayoutGraph graph, LayoutGraph debugGraph, DecompositionContext ctx) {
        final boolean cancelled = this.cancelled;
        
        if (graph == null || graph.isEmpty()) {
            return false;
        }

        // Graphs that are already grouped skip this pre-check.
        if (!GroupingHelper.isGrouped(graph)) {
            GroupingHelper helper = new GroupingHelper(graph);
            for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
                Node2 node = nodes.current();
                boolean result = helper.processNode(node);
                if (cancelled)
                    return result;
                // A flagged node that still has incident edges rules out the layout.
                if (result && node.getDegree() > 0) {
                    return false;
                }
                if (cancelled)
                    break;
            }
            // finish is reached only after the loop has gone over every node.
            helper.finish();
        }

        return Reducer.reduce(graph, debugGraph, ctx);
    }

    /**
     * Graphs with fewer than two nodes are left unchanged. The steps below must run in this order:
     * reduce, copy, swap comparators, finish the context, lay out, apply offsets, restore the
     * graph, remove helper nodes, post-process labels.
     */
    protected void doLayout(LayoutGraph graph) {
        if (graph.nodeCount() < 2) {
            return;
        }

        // The cache is created for each run and set back to null in the finally block.
        decompositionCache = EdgeMaps.createNodeMap();

        // Remembers the comparator provider the caller installed, so the finally block can put it
        // back.
        Provider oldOutEdgeComparatorProvider = graph.getDataProvider(OUT_EDGE_COMPARATOR_KEY);

        LayoutState state = new LayoutState(graph, this);
        DecompositionContext ctx = state.getContext();
        LabelLayoutGraph reduced = new LabelLayoutGraph();
        // The graph is restored before the exception is thrown, so a failed call leaves the
        // caller's graph intact.
        if (!reduceSeriesParallel(graph, reduced, ctx)) {
            ctx.restore(graph);
            throw new GraphException("Graph is not series-parallel");
        }

        // The copy is taken after the reduction, so it reflects the graph the layout steps work
        // on.
        graphInfo = GraphCopier.copy(graph);

        // When ports are assigned, edges are ordered by where they currently cross the nearest
        // layer instead of by the configured comparator; this provider only lives until the
        // finally block.
        if (isAssignPorts()) {
            EdgeOrderComparator outEdgeComp = new EdgeOrderComparator(graph, reduced);
            graph.setDataProvider(SeriesParallelLayouter.OUT_EDGE_COMPARATOR_KEY,
                    GraphUtils.createComparatorProvider(outEdgeComp));
        }

        ctx.finish();

        // Edge case: the finish step can leave the graph empty, and then the method ends here.
        if (graph.isEmpty()) {
            ctx.release();
            return;
        }

        try {
            //special case of one edge
            if (graph.edgeCount() == 1) {
                layoutTwoNodeGraph(graph, state);
                return;
            }

            // The source of the reduced graph becomes the root from which layoutChildren works.
            Node2 root = Sorting.findSource(reduced);
            ctx.setRoot(reduced, root);

            layoutChildren(root, state);
            applyOffsets(graph, state);

            // Helper edges are inserted and the graph is restored only after the offsets are
            // final, and the helper nodes are removed after that.
            ctx.markDone();
            ctx.insertDummyEdges(graph, state);
            ctx.restore(graph);

            removeDummyEdges(graph, state);
            new LabelPostProcessor().apply(graph);

        } finally {
            // The temporary provider is always removed first, so a graph that had no provider
            // before ends without one.
            graph.removeDataProvider(OUT_EDGE_COMPARATOR_KEY);
            if (oldOutEdgeComparatorProvider != null) {
                graph.setDataProvider(OUT_EDGE_COMPARATOR_KEY, oldOutEdgeComparatorProvider);
            }

            state.dispose();
            decompositionCache = null;
        }
    }

    /**
     * Removes all nodes that stand for an edge from the graph.
     */
    private static void removeDummyEdges(LayoutGraph graph, LayoutState state) {
        // Removes every node that the state's node references map to an EdgeRef.
        final boolean cancelled = SeriesParallelLayouter.cancelled;
        
        NodeIntMap nodeRefs = state.getNodeRefs();

        // Nodes are collected first and removed in a second pass, so the node cursor never walks
        // over nodes that are being deleted.
        NodeList2 nodes = new NodeList2();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.current();
            if (nodeRefs.get(node) instanceof EdgeRef) {
                nodes.add(node);
            }
            if (cancelled)
                break;
        }

        for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
            graph.removeNode(nc.current());
            if (cancelled)
                break;
        }
    }

    /**
     * Called for the special case where the graph contains one edge.
     */
    private void layoutTwoNodeGraph(LayoutGraph graph, LayoutState state) {
        // Lays out the two end nodes of the single edge as separate subgraph layouts. It lines up
        // their right extents, separates them by at least the minimum distance, connects them and
        // applies the label offsets.
        Edge edge = graph.getFirstEdge();
        BoundsValidator.validateEdge(graph, edge);
        Node2 sourceNode = edge.getSource();
        SubgraphLayout sourceLayout = state.layoutFor(sourceNode);
        sourceLayout.initialize(sourceNode, graph);
        sourceLayout.getOutgoingEdges().add(
                new SubgraphLayout.EdgeEntry(edge, graph.getSourceBends(edge)));
        SubgraphLayout.Extent sourceExt = sourceLayout.getExtent();

        Node2 targetNode = edge.getTarget();
        SubgraphLayout targetLayout = state.layoutFor(targetNode);
        targetLayout.initialize(targetNode, graph);
        targetLayout.getIncomingEdges().add(
                new SubgraphLayout.EdgeEntry(edge, graph.getTargetBends(edge)));
        SubgraphLayout.Extent targetExt = targetLayout.getExtent();

        // Each end is attached with the other end's layout in one slot and null in the other.
        Placement.attach(sourceNode, null, targetLayout, state);
        Placement.attach(targetNode, sourceLayout, null, state);

        // Moves the target horizontally so both extents end at the same right value. For example,
        // a source right of 40 and a target right of 25 give a shift of 15.
        targetLayout.setOffset(sourceExt.getRight() - targetExt.getRight(), 0);

        EdgeOrder edgeOrder = state.getEdgeOrder(edge);
        // The required gap is the largest of the minimum spacing and the three gaps from the
        // edge's EdgeOrder.
        double minDist = Math.max(state.getMinimumSpacing(), Math.max(edgeOrder.getLeftGap(),
                Math.max(edgeOrder.getRightGap(), edgeOrder.getCenterGap())));

        double sourceSpace = sourceLayout.getRight() - sourceExt.getBottom();
        double targetSpace = targetExt.getTop() - targetLayout.getLeft();

        // Only the part of the gap that the room already on both sides does not cover is added.
        // With minDist 30, sourceSpace 10 and targetSpace 5, dist is 15; once the two spaces sum
        // to 30 or more, dist stays 0.
        double dist = Math.max(0, minDist - sourceSpace - targetSpace);
        // Moves the target so that its getLeft value sits dist beyond the source layout's getRight
        // value.
        targetLayout.setOffset(0, sourceLayout.getRight() + dist - targetLayout.getLeft());

        Placement.connect(sourceLayout, targetLayout, sourceLayout, state);
        applyOffsets(graph, state);
    }

    /**
     * Decompose all the children of the given node, then recompose their
     * layouts and update their corresponding edge coordinates.
     */
    private void layoutChildren(Node2 node, LayoutState state) {
        // Lays out the subtree under node bottom-up, then sets absolute offsets top-down. Children
        // must have their layouts before their parent's layout is computed, and parents must have
        // their final offsets before their children receive them.
        final boolean cancelled = this.cancelled;
        
        // In the returned array each node comes after all of its children, and the root comes
        // last.
        Node2[] nodes = topologicalOrder(node);

        DecompositionContext ctx = state.getContext();

        // Comparators are installed between begin and end on the context.
        ctx.begin();
        installEdgeComparators(state);
        ctx.end();

        BoundsValidator.validate(state.getGraph(), false);

        for (int i = 0; i < nodes.length; i++) {
            Node2 curNode = nodes[i];

            // The child offsets are set to their positions just before the layout, and
            // restoreNodeOffsets turns them into movements just after it.
            moveNodeToOrigin(curNode, state);
            SubgraphLayout layout = layoutNode(curNode, state);
            state.putLayout(curNode, layout);
            restoreNodeOffsets(curNode, state);
            
            if (cancelled)
                break;
        }

        // The reverse pass visits parents before children. Each child's offset therefore gets its
        // parent's already accumulated offset; for example, a parent at (100, 0) and a child with
        // its own (20, 40) give (120, 40), which the child's own children then receive in turn.
        for (int i = nodes.length - 1; i >= 0; i--) {
            double offsetX = 0.0D;
            double offsetY = 0.0D;
            Node2 curNode = nodes[i];

            // The root has no parent edge and keeps its own offset.
            if (curNode != node) {
                Edge parentEdge = curNode.getParentEdge();
                SubgraphLayout parentLayout = state.findLayout(parentEdge.getSource());
                offsetX = parentLayout.getOffsetX();
                offsetY = parentLayout.getOffsetY();
            }

            SubgraphLayout layout = state.findLayout(curNode);
            layout.setOffsetX(layout.getOffsetX() + offsetX);
            layout.setOffsetY(layout.getOffsetY() + offsetY);

            updateEdgeBends(curNode, offsetX, offsetY, state);
            
            if (cancelled)
                break;
        }
    }

    /**
     * Install a comparator at each node that in turn uses a comparator from the state.
     */
    private static void installEdgeComparators(LayoutState state) {
        // Each node whose state has a comparator gets a wrapper that maps both edges to their
        // representatives before delegating. This lets helper edges be compared by the edges they
        // stand for. Nodes without a comparator are left as they are.
        final boolean cancelled = SeriesParallelLayouter.cancelled;
        
        LayoutGraph graph = state.getGraph();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node2 node = nc.current();
            final Comparator comparator = state.getComparator(node);
            if (comparator != null) {
                node.setComparator(new Comparator() {
                    private final LayoutState owner;
                    private final Comparator delegate;
                    {
                        owner = state;
                        delegate = comparator;
                    }

                    public int compare(Object o1, Object o2) {
                        Edge e1 = owner.getRepresentative((Edge) o1);
                        Edge e2 = owner.getRepresentative((Edge) o2);
                        return delegate.compare(e1, e2);
                    }
                });
            }
            
            if (cancelled)
                break;
        }
    }

    /**
     * Node labels are moved first, then edge labels, which are also handed to the label helper.
     */
    private void applyOffsets(LayoutGraph graph, LayoutState state) {
        offsetPortPositions(graph, graph.nodes());
        offsetEdgePoints(graph, state);
    }

    /**
     * Moves the node label infos of all nodes in the cursor from
     * center-relative to absolute coordinates.
     */
    private void offsetPortPositions(LayoutGraph graph, NodeCursor nodes) {
        // Does nothing when the graph has no node label provider; nodes without label infos are
        // skipped.
        final boolean cancelled = this.cancelled;
        
        Provider portProvider = graph.getDataProvider(LabelLayoutKey.NODE_LABEL_KEY);
        if (portProvider == null)
            return;

        for ( ; nodes.ok(); nodes.next()) {
            Node2 node = nodes.current();
            NodeBounds2 nodeRect = graph.getNodeBounds(node);
            LabelPlacementInfo[] labelInfo = (LabelPlacementInfo[])portProvider.get(node);
            if (labelInfo == null)
                continue;
            for (int i = 0; i < labelInfo.length; i++) {
                LabelPlacementInfo info = labelInfo[i];
                // Label positions are stored relative to the node center. For a node at (10, 20)
                // sized 40 by 30 the center is (30, 35), so a label at (-5, -20) moves to (25,
                // 15).
                double centerX = nodeRect.getX() + nodeRect.getWidth() * 0.5;
                double centerY = nodeRect.getY() + nodeRect.getHeight() * 0.5;
                info.setPosition(info.getX() + centerX, info.getY() + centerY);
                if (cancelled)
                    break;
            }
            if (cancelled)
                break;
        }
    }

    /**
     * Moves the edge label infos from node-relative to absolute coordinates
     * and hands them to the label helper.
     */
    private void offsetEdgePoints(LayoutGraph graph, LayoutState state) {
        // Does nothing when the graph has no edge label provider; edges without label infos are
        // skipped. Each label is placed right after it is moved.
        final boolean cancelled = SeriesParallelLayouter.cancelled;
        
        Provider labelProvider = graph.getDataProvider(LabelLayoutKey.EDGE_LABEL_KEY);
        if (labelProvider == null)
            return;

        for (EdgeCursor ec =  graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.current();
            NodeBounds2 targetRect = graph.getNodeBounds(edge.getTarget());
            NodeBounds2 sourceRect = graph.getNodeBounds(edge.getSource());

            LabelPlacementInfo[] labelInfo = (LabelPlacementInfo[])labelProvider.get(edge);
            if (labelInfo == null)
                continue;
            for (int i = 0; i < labelInfo.length; i++) {
                LabelPlacementInfo info = labelInfo[i];
                double x = info.getX();
                double y = info.getY();
                LabelSideConstraints constraints = info.getConstraints();
                // Labels tied to the source end are shifted by the source node's corner; all others by
                // the target node's corner.
                if (constraints.isSourceSide()) {
                    info.setPosition(x + sourceRect.getX(), y + sourceRect.getY());
                } else {
                    info.setPosition(x + targetRect.getX(), y + targetRect.getY());
                }
                state.getLabelHelper().placeLabel(graph, info);
                if (cancelled)
                    break;
            }
            if (cancelled)
                break;
        }
    }

    /**
     * Sets the offsets of the layouts of the node's children to their positions.
     */
    private void moveNodeToOrigin(Node2 node, LayoutState state) {
        final boolean cancelled = this.cancelled;
        // Children without a layout yet are skipped.
        for (Edge edge = node.getFirstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            Node2 targetNode = edge.getTarget();
            SubgraphLayout targetLayout = state.findLayout(targetNode);
            if (targetLayout != null) {
                targetLayout.setOffsetX(targetLayout.getX());
                targetLayout.setOffsetY(targetLayout.getY());
            }
            if (cancelled)
                break;
        }
    }

    /**
     * Sets the offsets of the layouts of the node's children to the
     * difference between their positions and their current offsets.
     */
    private void restoreNodeOffsets(Node2 node, LayoutState state) {
        // Run right after layoutNode. If the layout left a child's offset untouched, the offset
        // becomes the distance the child moved during that layout; for example, a child at x 50
        // before and x 80 after gets an x offset of 30.
        final boolean cancelled = this.cancelled;
        for (Edge edge = node.getFirstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            Node2 targetNode = edge.getTarget();
            SubgraphLayout targetLayout = state.findLayout(targetNode);
            if (targetLayout != null) {
                targetLayout.setOffsetX(targetLayout.getX() - targetLayout.getOffsetX());
                targetLayout.setOffsetY(targetLayout.getY() - targetLayout.getOffsetY());
            }
            if (cancelled)
                break;
        }
    }

    /**
     * Applies the offset to the layout of the given node and rebuilds the
     * paths of the edges that are represented by its child nodes.
     *
     * @param node   the node whose layout is moved
     * @param dx     horizontal offset
     * @param dy     vertical offset
     * @param state  the current <code>LayoutState</code>
     */
    private void updateEdgeBends(Node2 node,
                                 double dx,
                                 double dy,
                                 LayoutState state) {
        // Only children that stand for an original edge (an EdgeRef) are processed; their original
        // edge's path is built from the two helper edges around the child.
        final boolean cancelled = SeriesParallelLayouter.cancelled;
        
        SubgraphLayout subgraphLayout = state.findLayout(node);
        subgraphLayout.setOffset(dx, dy);

        LayoutGraph graph = state.getGraph();
        Provider labelProvider = graph.getDataProvider(LabelLayoutKey.EDGE_LABEL_KEY);

        for (NodeCursor nc = subgraphLayout.getChildren(); nc.ok(); nc.next()) {
            Node2 currentNode = nc.current();
            Object ref = state.getNodeRefs().get(currentNode);
            
            if (ref instanceof EdgeRef) {
                Edge e = ((EdgeRef) ref).getEdge();

                LabelPath path = graph.getEdgePath(e);
                LabelPath sourcePath = graph.getEdgePath(currentNode.getParentEdge());

                // The original edge starts where the helper edge into the child starts.
                path.setSourcePoint(sourcePath.getSourcePoint());

                // Starts from the source point, so with no bends the center check below compares
                // against the source point.
                Point2D2 lastPoint = sourcePath.getSourcePoint();
                for (int i = 0; i < sourcePath.pointCount(); i++) {
                    Point2D2 point = sourcePath.getPoint(i);
                    path.addPoint(point.getX(), point.getY());
                    lastPoint = point;
                    
                    if (cancelled)
                        break;
                }

                // The helper node's center is added as a bend only when its x differs from the
                // last point by more than EPSILON.
                if (lastPoint != null && Math.abs(lastPoint.getX() - graph.getCenterX(currentNode)) > EPSILON) {
                    path.addPoint(graph.getCenterX(currentNode), graph.getCenterY(currentNode));
                }

                LabelPath targetPath = graph.getEdgePath(currentNode.getFirstOutEdge());
                for (int j = 0; j < targetPath.pointCount(); j++) {
                    Point2D2 point = targetPath.getPoint(j);
                    path.addPoint(point.getX(), point.getY());
                    if (cancelled)
                        break;
                }
                // The path ends where the helper edge out of the child ends, after that edge's
                // bends.
                path.setTargetPoint(targetPath.getTargetPoint());

                // Applies only when edge labels are considered and the edge has label infos.
                if (isConsiderEdgeLabels() && labelProvider.get(e) != null) {
                    LabelPlacementInfo[] labels = (LabelPlacementInfo[]) labelProvider.get(e);
                    for (int i = 0; i < labels.length; i++) {
                        LabelPlacementInfo label = labels[i];
                        // Source-side labels are shifted by the gap between the helper node and
                        // the edge's source node. A helper at x 200 and a source at x 150 move
                        // such a label 50 to the right, and the same is done for y.
                        if (label.getConstraints().isSourceSide()) {
                            Node2 newSourceNode = e.getSource();
                            label.setPosition(
                                    label.getX() + graph.getNodeX(currentNode) - graph.getNodeX(newSourceNode),
                                    label.getY() + graph.getNodeY(currentNode) - graph.getNodeY(newSourceNode));
                        }
                        if (cancelled)
                            break;
                    }
                }
            }
            if (cancelled)
                break;
        }
    }

    /**
     * Layouts the sub graphs of the given <code>node</code>.
     */
    private SubgraphLayout layoutNode(Node2 node, LayoutState state) {
        // The graph copy is cleared before each node, so no state from the previous node's layout
        // carries over.
        graphInfo.clear();
        return getOrCreateDecomposition(node, state.getContext()).layout(node, state);
    }

    /**
     * Returns the corresponding <code>DecompositionNode</code>
     * instance for <code>node</code> from the cache managed in this
     * <code>Layouter</code>. Creates it if it does not exist yet.
     */
    private DecompositionNode getOrCreateDecomposition(Node2 node, DecompositionContext ctx) {
        // Depends on doLayout having created the cache; each node gets one decomposition, which is
        // reused for any later request.
        DecompositionNode decomposer = (DecompositionNode) decompositionCache.get(node);
        if (decomposer != null) {
            return decomposer;
        }

        decomposer = createDecomposition(node, ctx);
        decompositionCache.set(node, decomposer);
        return decomposer;
    }

    private DecompositionNode createDecomposition(Node2 node, DecompositionContext ctx) {
        DecompositionNode result;
        final boolean cancelled = this.cancelled;
        
        // The decomposition type comes from a data provider on the node's owning graph. Type 2
        // yields a SeriesNode, type 1 a ParallelNode and any other type a GenericNode, and each is
        // registered with the context. If the cancelled flag was set, the first two cases fall
        // through to GenericNode.
        DecompositionInfo info = (DecompositionInfo) node.getOwner()
                .getDataProvider("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY").get(node);
        if (2 == info.getType()) {
            result = new SeriesNode();
            if (!cancelled) {
                return ctx.register(result, node);
            }
        }

        if (1 == info.getType()) {
            result = new ParallelNode();
            if (!cancelled) {
                return ctx.register(result, node);
            }
        }

        result = new GenericNode();
        return ctx.register(result, node);
    }

    /**
     * Orders all nodes of the root's graph so that each node comes after
     * its children.
     */
    private Node2[] topologicalOrder(Node2 rootNode) {
        final boolean cancelled = this.cancelled;
        
        // Works like Kahn's algorithm run from the leaves up. The node array from getNodeArray
        // doubles as the output buffer, which works because the first loop has read every entry
        // before the second writes any. For inDegrees to match, getIndex must equal each node's
        // position in that array.
        Digraph graph = rootNode.getOwner();
        List stack = new ArrayList(graph.getNodeCount());
        int[] inDegrees = new int[graph.getNodeCount()];
        Node2[] result = graph.getNodeArray();
        int counter = 0;

        //init the stack
        for (int i = 0; i < result.length; i++) {
            // Counts start at each node's number of children; only the leaves seed the stack.
            int inc = inDegrees[i] = result[i].outDegree();
            if (cancelled)
                return result;
            if (inc == 0) {
                stack.add(result[i]);
            }
        }

        // Example: a root r with leaf children a and b starts with stack [a, b]. Popping b lowers
        // r's count to 1, popping a lowers it to 0 and pushes r, and the result is [b, a, r].
        while (!stack.isEmpty() && !cancelled) {
            Node2 curNode = (Node2) stack.remove(stack.size() - 1);
            if (curNode == rootNode) {
                result[counter++] = curNode;
                if (cancelled)
                    break;
                continue; // the root has no parent to update
            }
            // Each non-root node has exactly one parent edge; a parent is pushed only once its
            // last child has been output.
            Node2 parent = curNode.getParentEdge().getSource();
            --inDegrees[parent.getIndex()];
            if (inDegrees[parent.getIndex()] == 0) {
                stack.add(parent);
            }
            result[counter++] = curNode;
            
            if (cancelled)
                break;
        }

        // A node count mismatch means some node never reached a count of zero, so the order would
        // be incomplete.
        if (counter != graph.getNodeCount()) {
            throw new RuntimeException("Not all nodes found!");
        }

        return result;
    }

    /**
     * Answers <code>true</code>, if the given graph is series-parallel and can
     * be laid out. Returns <code>false</code> otherwise.
     */
    public static boolean isSeriesParallel(Digraph graph) {
        // Delegates the check to the reducer without changing any layouter settings.
        return Reducer.isSeriesParallel(graph);
    }

    /**
     * Returns <code>true</code> if node labels are considered during layout, <code>false</code> otherwise.
     */
    public boolean isConsiderNodeLabels() {
        return considerNodeLabels;
    }

    /**
     * Specifies whether or not node labels are considered during layout.
     */
    public void setConsiderNodeLabels(boolean considerNodeLabels) {
        // The label layouter is rebuilt so that it matches the new flag.
        this.considerNodeLabels = considerNodeLabels;
        updateLabelLayouter();
    }

    /**
     * Returns <code>true</code> if edge labels are considered during layout, <code>false</code> otherwise.
     */
    public boolean isConsiderEdgeLabels() {
        return considerEdgeLabels;
    }

    /**
     * Specifies whether or not edge labels are considered during layout.
     */
    public void setConsiderEdgeLabels(boolean considerEdgeLabels) {
        // The label layouter is rebuilt so that it matches the new flag.
        this.considerEdgeLabels = considerEdgeLabels;
        updateLabelLayouter();
    }

    /**
     * Returns the ratio.
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * Sets the ratio, clamped to the range from 0 to 1.
     */
    public void setRatio(double ratio) {
        // Values outside the range are clamped: 1.7 becomes 1 and -0.2 becomes 0.
        this.ratio = Math.max(0d, Math.min(1d, ratio));
    }

    /**
     * Specifies that a packing layout strategy should be applied.
     */
    public void setTightPacking(boolean enable) {
        this.tightPacking = enable;
        // Removing the stage first means enabling twice never adds it twice; it is appended only
        // when packing is enabled.
        removeStage(labelHelper);
        if (enable) {
            appendStage(labelHelper);
        }
    }

    /**
     * Returns whether or not to use a packing layout strategy.
     */
    public boolean isTightPacking() {
        return tightPacking;
    }

    /**
     * Returns the label layouter.
     */
    public LabelLayouter getLabelModel() {
        return labelHelper.getLabelLayouter();
    }

    /**
     * Sets the label layouter.
     */
    public void setLabelModel(LabelLayouter labelLayouter) {
        labelHelper.setLabelLayouter(labelLayouter);
    }

    /**
     * Returns the user object.
     */
    public Object getUserData() {
        return labelHelper.getUserData();
    }

    /**
     * Sets the user object that is passed to the label helper.
     */
    public void setUserData(Object userData) {
        labelHelper.setUserData(userData);
    }


    private void updateLabelLayouter() {
        // With either label flag set, installs a new translator configured with both flags and
        // enables label layout; with neither set, label layout is disabled. If the getter does not
        // give back a DefaultLabelLayoutTranslator, or the cancelled flag was set, the method ends
        // in IllegalStateException.
        final boolean cancelled = this.cancelled;
        
        if (considerEdgeLabels || considerNodeLabels) {
            // a translator that handles both node and edge labels
            setLabelLayouter(new DefaultLabelLayoutTranslator());
            LabelLayouter tr = getLabelLayouter();
            if (tr instanceof DefaultLabelLayoutTranslator) {
                ((DefaultLabelLayoutTranslator) tr).setEdgeLabelsEnabled(considerEdgeLabels);
                ((DefaultLabelLayoutTranslator) tr).setEdgeLabelPlacement(considerEdgeLabels);
                ((DefaultLabelLayoutTranslator) tr).setNodeLabelsEnabled(considerNodeLabels);
                if (!cancelled) {
                    setLabelLayouterEnabled(true);
                    return;
                }
            }
            throw new IllegalStateException("No LabelLayoutTranslator registered");
        } else {
            setLabelLayouterEnabled(false);
        }
    }

    public Decomposer getDecomposer() {
        return decomposer;
    }

    public void setDecomposer(Decomposer decomposer) {
        this.decomposer = decomposer;
    }

    /**
     * The key to attach a <code>Comparator</code> used for comparison of the
     * outgoing edges of the nodes.
     */
    public static final Object OUT_EDGE_COMPARATOR_KEY =
            "y.layout.seriesparallel.SeriesParallelLayouter.OUT_EDGE_COMPARATOR_DPKEY";

    /**
     * doLayout installs its own provider under OUT_EDGE_COMPARATOR_KEY only when assignPorts is
     * set, and always puts the caller's provider back afterwards.
     */
    public Comparator getOutEdgeComparator() {
        return outEdgeComparator;
    }

    /**
     * Sets the comparator that is used to order the outgoing edges.
     */
    public void setOutEdgeComparator(Comparator outEdgeComparator) {
        this.outEdgeComparator = outEdgeComparator;
    }

    /**
     * Possible values of portMode; the constructor starts with PORT_MODE_AUTO.
     */
    public static final byte PORT_MODE_AUTO = 0;
    public static final byte PORT_MODE_FIXED = 1;
    public static final byte PORT_MODE_MIRRORED = 2;

    /**
     * Returns the mode for assigning ports.
     */
    public byte getPortMode() {
        return portMode;
    }

    /**
     * Specifies the mode for assigning ports.
     */
    public void setPortMode(byte portMode) {
        this.portMode = portMode;
    }

    public double getLayerGap() {
        return layerGap;
    }

    public void setLayerGap(double layerGap) {
        this.layerGap = layerGap;
    }

    public double getBalanceFactor() {
        return balanceFactor;
    }

    public void setBalanceFactor(double balanceFactor) {
        this.balanceFactor = balanceFactor;
    }

    public double getEdgeGap() {
        return edgeGap;
    }

    public void setEdgeGap(double edgeGap) {
        this.edgeGap = edgeGap;
    }

    public EdgeOrder getEdgeOrder() {
        return edgeOrder;
    }

    public void setEdgeOrder(EdgeOrder edgeOrder) {
        this.edgeOrder = edgeOrder;
    }

    public double getHorizontalLabelGap() {
        return horizontalLabelGap;
    }

    public void setHorizontalLabelGap(double horizontalLabelGap) {
        this.horizontalLabelGap = horizontalLabelGap;
    }

    public double getVerticalLabelGap() {
        return verticalLabelGap;
    }

    public void setVerticalLabelGap(double verticalLabelGap) {
        this.verticalLabelGap = verticalLabelGap;
    }

    public double getLabelPadding() {
        return labelPadding;
    }

    public void setLabelPadding(double labelPadding) {
        this.labelPadding = labelPadding;
    }

    /**
     * The key for port assignments.
     */
    public static final Object PORT_ASSIGNMENT_KEY =
            "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";

    /**
     * When set to true, doLayout orders outgoing edges with an EdgeOrderComparator for the
     * duration of the run.
     */
    public void setAssignPorts(boolean assignPorts) {
        this.assignPorts = assignPorts;
    }

    public boolean isAssignPorts() {
        return assignPorts;
    }

    /**
     * A comparator that orders edges by the x-position at which they cross
     * the nearest layer of target nodes. Edges without such a position are
     * compared by the center of their target node.
     */
    private static class EdgeOrderComparator implements Comparator {
        /**
         * All keys are computed once in the constructor from the coordinates at that time, so
         * later node moves do not change the order.
         */
        private final LayoutGraph graph;
        private final NodeIntMap nodeInfo;
        private final EdgeDoubleMap edgeFlags;

        public EdgeOrderComparator(LayoutGraph graph, Digraph reduced) {
            this.graph = graph;
            edgeFlags = EdgeMaps.createEdgeMap();
            nodeInfo = EdgeMaps.createNodeMap();
            computeOrder(graph, reduced);
        }

        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;

            double info1 = getEdgeKey(e1);
            double info2 = getEdgeKey(e2);

            return DoubleCompare.compare(info1, info2);
        }

        /**
         * Edges flagged by computeOrder use their stored crossing x; all other edges use their
         * target's center x.
         */
        private double getEdgeKey(Edge edge) {
            if (edgeFlags.contains(edge)) {
                return nodeInfo.getDouble(edge);
            } else {
                return graph.getCenterX(edge.getTarget());
            }
        }

        /**
         * First pass: for each reduced node whose parent decomposition has type 2, flags the edge
         * at that decomposition's index and collects its node once (the set removes duplicates).
         * Second pass: for each collected node, finds the smallest center y among targets of its
         * unflagged in-edges and records where each in-edge's path meets that y.
         */
        private void computeOrder(LayoutGraph graph, Digraph reduced) {
            final boolean cancelled = SeriesParallelLayouter.cancelled;
            
            Provider nodeProvider = reduced.getDataProvider("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
            NodeList2 edgeNodes = new NodeList2();
            Set set = new HashSet();
            int type = 0;
            NodeCursor nodes = Sorting.sortNodes(reduced, true).nodes();
            for ( ; nodes.ok(); nodes.next()) {
                Edge parentEdge = nodes.current().getParentEdge();
                if (parentEdge == null) {
                    continue;
                }
                DecompositionInfo info = (DecompositionInfo) nodeProvider.get(parentEdge.getSource());
                type = info.getType();
                if (cancelled)
                    break;
                if (type == 2) {
                    Edge edge = info.getNode().getEdgeAt(info.getIndex());
                    edgeFlags.set(edge, true);
                    if (set.add(info.getNode())) {
                        edgeNodes.add(info.getNode());
                    }
                }
            }

            for (nodes = edgeNodes.cursor(); nodes.ok(); nodes.next()) {
                Node2 node = nodes.current();
                // Stays at Double.MAX_VALUE when every in-edge is flagged.
                double yo = Double.MAX_VALUE;
                EdgeCursor in = node.getInEdges();
                for ( ; in.ok(); in.next()) {
                    Edge edge = in.current();
                    if (!edgeFlags.contains(edge)) {
                        yo = Math.min(yo, graph.getCenterY(edge.getTarget()));
                    }
                    if (cancelled)
                        break;
                }
                in = node.getInEdges();
                for ( ; in.ok(); in.next()) {
                    Edge edge = in.current();
                    PointList points = graph.getPath(edge);
                    double x = graph.getCenterX(edge.getTarget());
                    Point2D2 previousPoint = null;
                    for (PointIterator pc = points.cursor(); pc.ok(); pc.next()) {
                        Point2D2 point = pc.current();
                        // A point exactly at the layer's y sets the key directly.
                        if (point.getY() == yo) {
                            x = point.getX();
                        }
                        if (previousPoint != null) {
                            // pp is the endpoint with the smaller y and np the one with the larger
                            // y, so the crossing test below works whichever way the segment runs.
                            Point2D2 pp = previousPoint.getY() < point.getY() ? previousPoint : point;
                            Point2D2 np = previousPoint.getY() > point.getY() ? previousPoint : point;
                            double x1 = pp.getX();
                            double y1 = pp.getY();
                            double x2 = np.getX();
                            double y2 = np.getY();
                            // the segment crosses the layer: interpolate the crossing x
                            if (y1 < yo && y2 > yo) {
                                if (x2 != x1) {
                                    double d = (y2 - y1);
                                    // Example: from (0, 0) to (10, 20) with yo 10, m is 20 / 10 =
                                    // 2 and x is 0 + 10 / 2 = 5. A vertical segment takes x1
                                    // directly, which avoids dividing by zero.
                                    double m = d / (x2 - x1);
                                    x = x1 + ((yo - y1)) / m;
                                    break;
                                } else {
                                    x = x1;
                                    break;
                                }
                            }
                        }
                        previousPoint = point;
                        if (cancelled)
                            break;
                    }

                    nodeInfo.set(edge, x);
                    if (cancelled)
                        break;
                }
                if (cancelled)
                    break;
            }
        }
    }

    /**
     * Holds a direction flag and two edges; selectEdge returns the first edge for true and the
     * second for false.
     */
    static class EdgeChoice {
        private final boolean forward;
        private final Edge first;
        private final Edge second;

        public EdgeChoice(boolean forward, Edge first, Edge second) {
            this.forward = forward;
            this.first = first;
            this.second = second;
        }

        public boolean isForward() {
            return forward;
        }

        public Edge selectEdge(boolean useFirst) {
            return useFirst ? first : second;
        }
    }

    /**
     * Marks a helper node as standing for an original edge. removeDummyEdges and updateEdgeBends
     * find these nodes through the state's node references.
     */
    static class EdgeRef {
        private final Edge edge;

        public EdgeRef(Edge edge) {
            this.edge = edge;
        }

        public Edge getEdge() {
            return edge;
        }
    }

}
