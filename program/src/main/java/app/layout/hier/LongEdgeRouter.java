package app.layout.hier;

import app.geom.Point2D2;
import app.base.BendList;
import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.graph.LabelPath;
import app.graph.LayoutGraph;
import app.layout.model.NodeInfo;

/**
 * Handles long edge routing by inserting dummy nodes between layers.
 * <p>
 * When edges span multiple layers (not just adjacent layers), dummy nodes
 * must be inserted in each intermediate layer to represent the edge path.
 * This class manages the creation, linking, and merging of these dummy nodes.
 * </p>
 */
final class LongEdgeRouter {

    /**
     * Routes all long edges by inserting dummy nodes.
     *
     * @param theGraph  the graph
     * @param sg        the layer structure
     * @param map       the graph-to-layout mapping
     * @param strategy  the incremental strategy
     */
    public void routeLongEdges(final LayoutGraph theGraph, final LayerGraph sg,
                               final GraphMapper map,
                               final LayeringStrategy strategy) {
        // Only edges whose target layer index exceeds the source's by more than one get dummies.
        // Edges between adjacent layers, and edges pointing to the same or an earlier layer, are
        // left unchanged. Example: source layer 2, target layer 5 gives 3 > 1, so dummies go into
        // layers 3 and 4.
        for (final Edge e : theGraph.getEdgeArray()) {
            final LayoutContext sourceInfo = map.getNodeInfo(e.source());
            final LayoutContext targetInfo = map.getNodeInfo(e.target());
            if (targetInfo.getIndex() - sourceInfo.getIndex() > 1) {
                // Edge spans multiple layers, route it
                routeEdge(theGraph, e, sg, map, strategy, false);
            }
        }
    }

    // ///////////////////////// Edge Chain Handling
    // ////////////////////////////

    /**
     * Replaces chains of dummy nodes by their original edge. The path of the
     * original edge is built from the points of the chain's edges. All dummy
     * nodes are removed afterwards.
     *
     * @param theGraph     The graph to be layouted.
     * @param theData2DMap The graph-to-layout mapping.
     */
    public void straightenEdgeChains(final LayoutGraph theGraph,
                                     final GraphMapper theData2DMap) {
        // The cursor is advanced by hand at the end of the body, after the chain for this node has
        // been handled.
        for (final NodeCursor nc = theGraph.nodes(); nc.ok();) {
            Node2 w = nc.node();

            // search series of dummy nodes whose original edge is hidden
            final LayoutContext node = theData2DMap.getNodeInfo(w);
            // A flag-1 node whose edge is hidden marks a chain still to be rebuilt. Once that edge
            // is unhidden below, contains() is true, so later dummies that refer to the same edge
            // do not rebuild it again.
            if (node.getFlags() == 1 && !theGraph.contains(node.getEdge())) {
                final Edge e1 = w.firstInEdge();
                Node2 w2 = e1.source();

                /*
                 * search the first node of the chain
                 */
                while (theData2DMap.getNodeInfo(w2).getFlags() == (byte) 1) {
                    w = w2;
                    w2 = w.firstInEdge().source();
                }
                // reinsert the original edge
                theGraph.unhideEdge(node.getEdge());

                // collect bends and build path
                final BendList path = new BendList();
                // Starts with the edge from the real source into the first dummy.
                Edge e = w.firstInEdge();
                do {
                    // An edge ending at a dummy contributes its source point, its bends and its
                    // target point. The target point is skipped when it equals the start, so no
                    // point is doubled. The walk then continues with the dummy's first out-edge.
                    if (theData2DMap.getNodeInfo(e.target()).getFlags() == (byte) 1) {
                        // new bend found:
                        final Point2D2 start = theGraph.getSourcePointAbs(e);
                        path.add(start);

                        // and "old" bends:
                        path.appendAll(theGraph.getBendPoints(e));
                        final Point2D2 bend = theGraph.getTargetPointAbs(e);
                        if (!bend.equals(start)) {
                            path.add(bend);
                        }
                        e = e.target().firstOutEdge();
                        continue;
                    }

                    // last bend found:
                    final Point2D2 start = theGraph.getSourcePointAbs(e);
                    path.add(start);

                    // and "old" bends:
                    path.appendAll(theGraph.getBendPoints(e));
                    final Point2D2 bend = theGraph.getTargetPointAbs(e);
                    if (!bend.equals(start)) {
                        path.add(bend);
                    }
                    break;
                } while (true);

                // The collected path replaces all points of the original edge, including its
                // source and target points.
                theGraph.setPoints(node.getEdge(), path);
            }
            nc.next();
        }

        // remove the dummy nodes:
        for (final NodeCursor nc = theGraph.nodes(); nc.ok();) {
            if (theData2DMap.getNodeInfo(nc.node()).getFlags() == (byte) 1) {
                theGraph.removeNode(nc.node());
            }
            nc.next();
        }
    }

    // ///////////////////////// Long Edge Splitting
    // ////////////////////////////

    /**
     * Merges a dummy node of a long edge chain back into a single edge.
     *
     * @param theGraph      the graph
     * @param sg            the layer structure
     * @param n             the dummy node to merge
     * @param map           the graph-to-layout mapping
     * @param strategy      the incremental strategy
     */
    public void mergeDummyNode(final LayoutGraph theGraph,
                               final LayerGraph sg, final Node2 n,
                               final GraphMapper map,
                               final LayeringStrategy strategy) {
        // Precondition: n has at least one in-edge and one out-edge. Only the first of each is
        // merged.
        final Edge e1 = n.firstInEdge();
        final Edge e2 = n.firstOutEdge();

        final LabelPath p1 = theGraph.getEdgeLayout(e1);
        final LabelPath p2 = theGraph.getEdgeLayout(e2);

        // append the dummy's end points and the bends of the second edge to the first edge
        Point2D2 toPoint = theGraph.getTargetPointAbs(e1);
        p1.addPoint(toPoint.x, toPoint.y);
        final Point2D2 fromPoint = theGraph.getSourcePointAbs(e2);
        if (fromPoint.x != toPoint.x || fromPoint.y != toPoint.y) {
            p1.addPoint(fromPoint.x, fromPoint.y);
        }
        // The bends of e2 follow in order, then e2's end point becomes e1's end point.
        for (int i = 0; i < p2.pointCount(); i++) {
            toPoint = p2.getPoint(i);
            p1.addPoint(toPoint.x, toPoint.y);
        }
        p1.setTargetPoint(p2.getTargetPoint());

        // let the first edge end at the target of the second edge
        theGraph.changeEdge(e1, e1.source(), e2.target());

        // remove the edge and node of the dummy
        theGraph.removeEdge(e2);
        // The node is removed only after e1 has been redirected and e2 removed, so e1 survives the
        // removal.
        theGraph.removeNode(n);
    }

    /**
     * Routes a long edge by inserting a dummy node into each layer between
     * the layers of its source and its target and connecting these nodes by
     * dummy edges. Afterwards the original edge is hidden if it is still part
     * of the graph.
     *
     * @param theGraph       the input graph instance
     * @param ge             the edge to be routed
     * @param sg             the slot graph that coordinates all layers
     * @param map            the graph-to-layout mapping
     * @param incStrategy    the strategy that creates the dummy nodes and edges
     * @param createTempEdge whether the created edges are collected and returned
     * @return if <code>createTempEdge=true</code> the list of the created
     *         edges, otherwise null; null as well if the edge spans no
     *         intermediate layer.
     */
    public EdgeList routeEdge(final LayoutGraph theGraph,
                                      final Edge ge, final LayerGraph sg,
                                      final GraphMapper map,
                                      final LayeringStrategy incStrategy,
                                      final boolean createTempEdge) {

        final LayoutContext source = map.getNodeInfo(ge.source());
        final LayoutContext target = map.getNodeInfo(ge.target());

        // Returns null when the target is at most one layer after the source. Example: source 3,
        // target 4 gives 4 >= 4, so no dummies are made.
        if (source.getIndex() + 1 >= target.getIndex()) {
            return null;
        }
        // connect to first dummy node
        Node2 current = ge.source();
        Node2 next;
        Edge e;
        // The list is allocated only when the caller asks for it.
        final EdgeList tmpe = createTempEdge ? new EdgeList() : null;

        // get relevant label position information
        final LayoutItem order = selectDummyLane(ge,
                theGraph, map, sg);
        // Makes one dummy per intermediate layer. Example: source 2, target 5 makes dummies in
        // slots 3 and 4 and three dummy edges. The first flag is true only for the edge leaving
        // the real source.
        for (int slot = source.getIndex() + 1; slot < target.getIndex(); slot++) {
            next = incStrategy.createDummyNode(sg.getNode(slot), ge, order);
            e = incStrategy.createDummyEdge(current, next, ge, current == ge.source(),
                    false);
            if (tmpe != null) {
                tmpe.append(e);
            }
            current = next;
        }
        next = ge.target();
        // The last flag is true only for the edge into the real target.
        e = incStrategy.createDummyEdge(current, next, ge, false, true);
        if (tmpe != null) {
            tmpe.append(e);
        }
        // hide the original edge once it has been replaced

        if (theGraph.contains(ge)) {
            theGraph.hideEdge(ge);
        }
        return tmpe;
    }

    // ///////////////////////// Dummy Lane Order Computation
    // ////////////////////////////

    /**
     * Returns true if the span is out of order.
     *
     * @param theSpan The span to check.
     * @return true if the span is out of order.
     */
    private static boolean isOutOfOrder(final LayoutItem.Span theSpan) {
        // A span counts as out of order when its end is greater than its start.
        return theSpan.getEnd() > theSpan.getStart();
    }

    /**
     * Tries to determine the {@link LayoutItem.Span sequence span}
     * for the given node.
     *
     * @param theLayoutNode The node as a {@link LayoutContext LayoutContext}.
     * @param theLayerGraph The underlying {@link LayerGraph slot graph}.
     * @return The {@link LayoutItem.Span sequence span} or
     * <code>null</code> if the node, its order or the port of its layer
     * is missing.
     */
    private static LayoutItem.Span computeLaneRange(final LayoutContext theLayoutNode,
                                                    final LayerGraph theLayerGraph) {
        // Returns null when the context or its order is missing, or when its layer has no port.
        if (null != theLayoutNode && null != theLayoutNode.getOrder()) {
            final LayerNodeInfo node = theLayerGraph.getNode(theLayoutNode.getIndex());
            final NodeInfo port = node.getPort();
            if (null == port) {
                return null;
            }
            return theLayoutNode.getOrder().spanOf(port);
        } else {
            return null;
        }
    }

    /**
     * Tries to find the ordering {@link LayoutItem} whose
     * index has to be used for the "dummy" node lying on the given edge.
     * <p>If neither span of the end nodes is out of order, no ordering is
     * returned. Otherwise the ordering of the target is returned if the
     * source span starts before the target span, else the ordering of the
     * source.</p>
     *
     * @param theEdge         The edge connecting the dummy node.
     * @param theLayerGraph   The underlying slot graph.
     * @param theOrderingData The current ordering data.
     * @return The sequence to be used for the dummy node.
     */
    private static LayoutItem findDummyLane(final Edge theEdge,
                                            final LayerGraph theLayerGraph,
                                            final GraphMapper theOrderingData) {
        // first try to get the nodes as "layout nodes"
        final LayoutContext source = theOrderingData.getNodeInfo(theEdge.source());
        final LayoutContext target = theOrderingData.getNodeInfo(theEdge.target());

        // now try to get the spans for the nodes: can result
        // in null in case of any problems
        final LayoutItem.Span spanSource = computeLaneRange(source, theLayerGraph);
        final LayoutItem.Span spanTarget = computeLaneRange(target, theLayerGraph);

        // if we failed to receive any of the spans then we
        // cannot make any assumptions on the order ...
        if (null == spanSource || null == spanTarget) {
            return null;
        }

        // now we can check whether our assumption holds that
        // we have out of order edges
        if (false == (isOutOfOrder(spanSource) || isOutOfOrder(spanTarget))) {
            return null;
        }

        // at this point we now know that we will need either one
        // of the source or the target index
        return spanSource.getStart() < spanTarget.getStart() ? target.getOrder() : source.getOrder();
    }

    /**
     * Tries to get the correct {@link LayoutItem} which is needed
     * for inserting any dummy nodes that are needed to split the given edge.
     *
     * @param theEdge         The edge to check.
     * @param theGraph        The graph holding the edge.
     * @param theOrderingData The current ordering data.
     * @param theLayerGraph   The underlying slot graph.
     * @return The appropriate {@link LayoutItem} or
     * <code>null</code> if none could be determined.
     */
    static LayoutItem selectDummyLane(final Edge theEdge,
                                              final LayoutGraph theGraph,
                                              final GraphMapper theOrderingData,
                                              final LayerGraph theLayerGraph) {
        // A null edge has no lane.
        if (null == theEdge) {
            return null;
        }
        // if we do not have split edges then we use the default
        // strategy to get the order
        final Provider split =
                theGraph.getDataProvider("com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE");
        if (null == split) {
            return findDummyLane(theEdge, theLayerGraph, theOrderingData);
        }

        // otherwise we need to use either the source one or the destination one,
        // depending on the provider's value for the edge and its direction:
        final LayoutEntity edgeData = theOrderingData.getEdgeInfo(theEdge);
        final LayoutContext source = theOrderingData.getNodeInfo(theEdge.source());
        final LayoutContext target = theOrderingData.getNodeInfo(theEdge.target());

        // true and not reversed gives the source's order; true and reversed gives the target's;
        // false and not reversed gives the target's; false and reversed gives the source's. So a
        // reversed edge swaps which end is taken.
        return (split.getBool(theEdge)) ? (edgeData.isReversed() ? target.getOrder() : source.getOrder()) : (edgeData.isReversed() ? source.getOrder()
                : target.getOrder());
    }
}
