package app.graph;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.NodeLabelData;
import app.geom.Path;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;
import app.geom.SegmentIterator;
import app.layout.grouping.LayoutKeys;
import app.geom.DefaultLayout;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.FeedbackEdgeSet;
import app.util.ValueMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the core layout, then gives edge ends ports chosen from the port styles of their nodes or
 * the port options of the edges. In non-incremental mode the endpoints are moved to those ports.
 * In incremental mode each node is enclosed in a group node, and assigned ends are split off as
 * mirror edges through bend nodes on the group border. The mirror edges are routed with a nested
 * layouter and merged back.
 */
public class OrthogonalLayout extends AbstractLabelLayouter {

    private static final double sqrtTwo = Math.sqrt(2);
    private static final double epsilon = 0.001d;
    private static final double defaultDistance = 50;

    private LabelLayouter layout = new DefaultLayout();
    private Object stateKey = DefaultLayout.AFFECTED_EDGES_KEY;
    private boolean incremental = false;

    public OrthogonalLayout() {
        this(null);
    }

    public OrthogonalLayout(LabelLayouter labelLayouter) {
        super(labelLayouter);
    }

    public boolean accepts(LayoutGraph graph) {
        return acceptsCore(graph);
    }

    public void layoutGraph(LayoutGraph graph) {
        boolean alt = LayoutGraph.altFlow;
        layoutCore(graph);

        // Without node port styles, edge port options or the edge label keys there is nothing to
        // assign. Returning here also leaves the graph's data providers untouched, because
        // LayoutState replaces them.
        if (graph.getDataProvider(PortStyleSource.NODE_KEY) == null
                && graph.getDataProvider(PortOption.SOURCE_KEY) == null
                && graph.getDataProvider(PortOption.TARGET_KEY) == null
                && graph.getDataProvider(EdgeLabelKeys.SOURCE_KEY) == null
                && graph.getDataProvider(EdgeLabelKeys.TARGET_KEY) == null) {
            return;
        }

        // Replaces several data providers of the graph. restoreGraph at the end puts them back, so
        // every path below must reach it.
        LayoutState layoutState = new LayoutState(graph);
        NodeCursor nodeCursor = graph.nodes();

        outer:
        while (true) {
            EdgeCursor edges;
            assignment: {
                if (nodeCursor.ok()) {
                    Node2 node = nodeCursor.node();
                    nodeLoop:
                    while (true) {
                        Node2 current = node;
                        // A fresh pool per node, so style counts limit only the edges of this node
                        // and never carry over to another node.
                        final CandidatePool candidates = poolFor(
                                graph.getDataProvider(PortStyleSource.NODE_KEY),
                                current);
                        // Edges are taken in the order of their border crossing, which is the
                        // order of the pool. Styles with limited counts are therefore used up
                        // around the node in that order.
                        edges = sortedEdges(current, graph).edges();
                        if (alt) {
                            break assignment;
                        }
                        while (edges.ok()) {
                            Edge edge = edges.edge();
                            node = edge.source();
                            if (alt) {
                                continue nodeLoop;
                            }
                            // For a self-loop both ends are at this node. source is then true, and
                            // the target end gets its own candidate below.
                            boolean source = node == current;
                            PortOption candidate = selectCandidate(edge, graph,
                                    candidates, source, layoutState);
                            if (candidate != null) {
                                if (source) {
                                    layoutState.addSourceBend(edge, candidate);
                                    if (alt) {
                                        layoutState.addTargetBend(edge, candidate);
                                    }
                                } else {
                                    layoutState.addTargetBend(edge, candidate);
                                }
                            }
                            if (edge.isSelfLoop()) {
                                PortOption selfLoopCandidate = selectCandidate(edge,
                                        graph, candidates, false, layoutState);
                                if (selfLoopCandidate != null) {
                                    layoutState.addTargetBend(edge,
                                            selfLoopCandidate);
                                }
                            }
                            edges.next();
                            if (alt) {
                                break;
                            }
                        }
                        nodeCursor.next();
                        if (alt) {
                            break;
                        }
                        continue outer;
                    }
                }
                // Incremental mode reroutes the assigned ends through group and bend nodes with
                // the nested layouter, then stops. Otherwise only the edge endpoints are moved to
                // the chosen ports.
                if (isIncremental()) {
                    assignPorts(graph, layoutState);
                    layoutNested(graph, layoutState);
                    applyBendPoints(graph, layoutState);
                    new PostLayoutStep().layoutGraph(graph);
                    if (!alt) {
                        break outer;
                    }
                }
                edges = graph.edges();
            }
            while (edges.ok()) {
                Edge edge = edges.edge();
                PortOption sourceOption = layoutState.getSourceBend(edge);
                if (alt) {
                    return;
                }
                if (sourceOption != null) {
                    placePort2(edge, edge.source(), sourceOption, graph, true);
                }
                PortOption targetOption = layoutState.getTargetBend(edge);
                if (targetOption != null) {
                    placePort2(edge, edge.target(), targetOption, graph, false);
                }
                edges.next();
                if (alt) {
                    break;
                }
            }
            break;
        }

        layoutState.restoreGraph();
    }

    /**
     * Creates a group node around each node that has edges with assigned
     * ports and reroutes the ends of these edges through bend nodes placed on
     * the group node's border. Edges that are self-loops, whose end nodes
     * overlap or that cannot be clipped on the group node are flagged.
     * 
     * @param graph
     *            The graph being examined.
     * @param layoutState
     *            A reference to the initialized layout state.
     */
    private static void assignPorts(LayoutGraph graph, LayoutState layoutState) {
        boolean alt = LayoutGraph.altFlow;
        // Iterates a copy because group and bend nodes are created during the walk. The copy keeps
        // those new nodes from being visited.
        NodeCursor nodeCursor = new NodeList2(graph.nodes()).nodes();
        while (true) {
            boolean check = nodeCursor.ok();
            nodeLoop:
            while (true) {
                if (check) {
                    Node2 node = nodeCursor.node();
                    Node2 group = layoutState.createGroupNode(node, graph);
                    if (group != null) {
                        NodeBounds2 nodeBounds = graph.nodeLayout(group);
                        // A copy as well, since createMirrorEdge adds edges at this node.
                        EdgeCursor edgeCursor = new EdgeList(node.edges()).edges();
                        do {
                            if (!edgeCursor.ok()) {
                                break;
                            }
                            Edge edge = edgeCursor.edge();
                            check = edge.isSelfLoop();
                            if (alt) {
                                continue nodeLoop;
                            }
                            edgeCheck: {
                                // Self-loops and edges whose end nodes overlap are flagged and get
                                // no mirror edge. The nested layouter then routes them as whole
                                // edges.
                                if (check || Rect.overlaps(
                                        graph.getBoundingBox(edge.source()),
                                        graph.getBoundingBox(edge.target()))) {
                                    layoutState.flag(edge);
                                    if (!alt) {
                                        break edgeCheck;
                                    }
                                }
                                LabelPath nodeKey = graph.getEdgeLayout(edge);
                                if (node.equals(edge.source())
                                        && layoutState.hasSourceBend(edge)
                                        && !layoutState.isFlagged(edge)) {
                                    // The route clipped against the group box at the source end.
                                    // Its first point is taken as where the edge leaves the group
                                    // and becomes the bend node position.
                                    Path intersection = BoundsValidator.clip(nodeKey,
                                            nodeBounds,
                                            graph.getNodeLayout(edge.target()));
                                    Point2D2 portPoint = intersection
                                            .pointCount() > 0 ? intersection.firstPoint()
                                                    : null;
                                    // With no crossing point the edge is flagged, and a mirror
                                    // edge made for its other end, if any, is removed. The nested
                                    // layouter then routes the whole edge instead.
                                    if (portPoint == null) {
                                        layoutState.flag(edge);
                                        layoutState.removeCounterpart(edge, graph);
                                        if (!alt) {
                                            break edgeCheck;
                                        }
                                    }
                                    layoutState.createMirrorEdge(edge, node,
                                            nodeBounds, layoutState
                                                    .createBendNode(graph,
                                                            portPoint),
                                            graph);
                                    if (!alt) {
                                        break edgeCheck;
                                    }
                                }
                                if (edge.target().equals(node)
                                        && layoutState.hasTargetBend(edge)
                                        && !layoutState.isFlagged(edge)) {
                                    // Same for the target end, using the last point of the clipped
                                    // route.
                                    Path intersection = BoundsValidator.clip(nodeKey,
                                            graph.getNodeLayout(edge.source()),
                                            nodeBounds);
                                    Point2D2 portPoint = intersection
                                            .pointCount() > 0 ? intersection.lastPoint()
                                                    : null;
                                    if (portPoint == null) {
                                        layoutState.flag(edge);
                                        layoutState.removeCounterpart(edge, graph);
                                        if (alt) {
                                            layoutState.createMirrorEdge(edge, node,
                                                    nodeBounds,
                                                    layoutState
                                                            .createBendNode(graph,
                                                                    portPoint),
                                                    graph);
                                        }
                                    } else {
                                        layoutState.createMirrorEdge(edge, node,
                                                nodeBounds, layoutState
                                                        .createBendNode(graph,
                                                                portPoint),
                                                graph);
                                    }
                                }
                            }
                            edgeCursor.next();
                        } while (!alt);
                    }
                    nodeCursor.next();
                    if (!alt) {
                        break;
                    }
                }
                return;
            }
        }
    }

    private void layoutNested(LayoutGraph graph, LayoutState layoutState) {
        boolean alt = LayoutGraph.altFlow;
        LabelLayouter labelLayouter = getLayout();
        // Without a nested layouter nothing is routed, and the mirror edges are merged with
        // whatever route they already have.
        if (labelLayouter == null) {
            return;
        }
        // Only flagged edges stay visible to the nested layouter: all mirror edges, plus originals
        // that were not split. The rest are hidden until unhideAll.
        FeedbackEdgeSet feedbackEdgeSet = new FeedbackEdgeSet(graph);
        EdgeCursor edgeCursor = graph.edges();
        while (edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            if (!layoutState.isFlagged(edge)) {
                feedbackEdgeSet.hide(edge);
            }
            edgeCursor.next();
            if (alt) {
                break;
            }
        }
        Provider provider = null;
        // The flagged map is offered under the state key, DefaultLayout.AFFECTED_EDGES_KEY unless
        // changed, for the duration of the nested layout. Afterwards the former provider is put
        // back, or the key is removed.
        Object stateKey = getStateKey();
        if (stateKey != null) {
            provider = graph.getDataProvider(stateKey);
            graph.addDataProvider(stateKey, layoutState.getFlagged());
        }
        labelLayouter.layoutGraph(graph);
        if (provider != null) {
            graph.addDataProvider(stateKey, provider);
            if (alt) {
                graph.removeDataProvider(stateKey);
            }
        } else {
            graph.removeDataProvider(stateKey);
        }
        feedbackEdgeSet.unhideAll();
    }

    private static void applyBendPoints(LayoutGraph graph,
            LayoutState layoutState) {
        boolean alt = LayoutGraph.altFlow;
        // Each mirror edge's route is merged into its original edge, and then the mirror edge is
        // removed. Group and bend nodes are removed only after all merges, because
        // collectCandidates reads the group boxes.
        EdgeCursor edgeCursor = layoutState.getPendingEdges().edges();
        while (edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            EdgeRecord edgeRecord = layoutState.getEdgeRecord(edge);
            boolean reversed = edgeRecord.isReversed();
            Edge original = edgeRecord.getOriginal();
            BendList bendList = graph.getBends(original);
            BendList mirrorBends = graph.getBends(edge);
            if (alt) {
                break;
            }
            // The side of the bend node that faces the node, as set by computeSides.
            int portSide = layoutState.getPortSide(graph, edge, reversed);
            Point2D2 mirrorTarget = graph.getTargetPointAbs(edge);
            Point2D2 mirrorSource = graph.getSourcePointAbs(edge);
            reversedCase: {
                // A source-side mirror edge runs from the node to the bend node. Bends of the
                // original inside the source group are dropped and the mirror's bends go in front.
                // Mirror bends [a, b] are reversed to [b, a] and each is inserted at index 0,
                // giving [a, b, ...].
                if (reversed) {
                    bendList.removeAll(collectCandidates(graph, original,
                            original.source(),
                            layoutState));
                    Point2D2 originalEnd = graph.getSourcePointAbs(original);
                    insertBend(mirrorTarget, bendList, mirrorBends, originalEnd,
                            portSide, true);
                    mirrorBends.reverse();
                    Iterator iterator = mirrorBends.iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            bendList.add(0, (Point2D2) iterator.next());
                            if (!alt) {
                                continue;
                            }
                        } else {
                            graph.setBends(original, bendList);
                            // The original now starts where the mirror edge leaves the node.
                            graph.setSourcePointAbs(original, mirrorSource);
                        }
                        if (alt) {
                            break;
                        }
                        break reversedCase;
                    }
                }
                // A target-side mirror edge runs from the bend node to the node. Bends inside the
                // target group are dropped and the mirror's bends are appended.
                bendList.removeAll(collectCandidates(graph, original,
                        original.target(),
                        layoutState));
                Point2D2 originalEnd = graph.getTargetPointAbs(original);
                insertBend(mirrorSource, bendList, mirrorBends, originalEnd,
                        portSide, false);
                bendList.addAll(mirrorBends);
                graph.setBends(original, bendList);
                // The original now ends where the mirror edge reaches the node.
                graph.setTargetPointAbs(original, mirrorTarget);
            }
            graph.removeEdge(edge);
            edgeCursor.next();
            if (alt) {
                break;
            }
        }
        NodeCursor nodeCursor = layoutState.getCreatedNodes().nodes();
        while (nodeCursor.ok()) {
            graph.removeNode(nodeCursor.node());
            nodeCursor.next();
            if (alt) {
                break;
            }
        }
    }

    private static Point2D2 getEndpoint2(Edge edge,
            LayoutGraph graph, boolean source) {
        return source ? graph.getSourcePoint(edge) : graph.getTargetPoint(edge);
    }

    /**
     * Joins the original route bendList to the mirror route at borderPoint, the mirror's end on
     * the bend node. For the source end (pos true) both lists are reversed first, so the join is
     * always at the end of bendList. They are reversed back at the end.
     */
    private static void insertBend(Point2D2 borderPoint, BendList bendList,
            BendList mirrorBends, Point2D2 endPoint, int i,
            boolean pos) {
        boolean alt = LayoutGraph.altFlow;
        // Without mirror bends the border point itself becomes the joining bend: in front for the
        // source end, at the end otherwise.
        if (mirrorBends.isEmpty()) {
            if (pos) {
                bendList.add(0, borderPoint);
                if (!alt) {
                    return;
                }
            }
            bendList.add(borderPoint);
            return;
        }
        if (pos) {
            bendList.reverse();
            mirrorBends.reverse();
        }
        trimBends(borderPoint, mirrorBends, i);
        Point2D2 firstMirrorBend = (Point2D2) mirrorBends.first();
        // If the original has no bends left, the border point stands in as its last bend.
        Point2D2 lastBend = bendList.isEmpty()
                ? borderPoint
                : (Point2D2) bendList.last();
        // Outside means beyond the border point, away from the node. If the first mirror bend is
        // not outside, the border point is simply added.
        update:
        if (isOutside(firstMirrorBend, borderPoint, i)) {
            // When the border point, the first mirror bend and the last original bend share x
            // (sides 1, 2) or y (sides 4, 8), the route crosses the border in a straight line and
            // needs no new bend.
            if (!isAligned(borderPoint, firstMirrorBend, lastBend, i)) {
                List removals = new ArrayList();
                List additions = new ArrayList();
                collect: {
                    // With no original bends, the first mirror bend is replaced by the point at
                    // its level on the line from the border point to endPoint.
                    if (bendList.isEmpty()) {
                        mirrorBends.remove(firstMirrorBend);
                        additions.add(intersectionPoint(firstMirrorBend,
                                lastBend, endPoint, i));
                        if (!alt) {
                            break collect;
                        }
                    }
                    Point2D2 mark = null;
                    Iterator iterator = bendList.iterator();
                    while (iterator.hasNext()) {
                        Point2D2 bend = (Point2D2) iterator.next();
                        if (mark == null) {
                            if (isBefore(bend, firstMirrorBend, i)) {
                                mark = bend;
                                if (!alt) {
                                    continue;
                                }
                            }
                            mark = endPoint;
                            if (!alt) {
                                continue;
                            }
                        }
                        if (isBefore(bend, firstMirrorBend, i)) {
                            removals.add(mark);
                            if (!alt) {
                                continue;
                            }
                        }
                        if (isAfter(bend, firstMirrorBend, i)) {
                            mirrorBends.remove(firstMirrorBend);
                            additions.add(intersectionPoint(firstMirrorBend,
                                    mark, bend, i));
                            if (alt) {
                                break update;
                            }
                        }
                    }
                }
                Iterator iterator = additions.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        bendList.add((Point2D2) iterator.next());
                        if (!alt) {
                            continue;
                        }
                    } else {
                        iterator = removals.iterator();
                    }
                    break;
                }
                while (iterator.hasNext()) {
                    bendList.remove((Point2D2) iterator.next());
                    if (alt) {
                        return;
                    }
                }
            }
        } else {
            bendList.add(borderPoint);
        }
        if (pos) {
            bendList.reverse();
            mirrorBends.reverse();
        }
    }

    /**
     * For sides 1 and 2 only y counts, and for sides 4 and 8 only x. With mark on the border, true
     * means the bend lies beyond it, away from the node.
     */
    private static boolean isOutside(Point2D2 bend, Point2D2 mark, int i) {
        return i == 1 && mark.getY() < bend.getY()
                || i == 2 && mark.getY() > bend.getY()
                || i == 4 && mark.getX() > bend.getX()
                || i == 8 && mark.getX() < bend.getX();
    }

    private static boolean isAligned(Point2D2 mark, Point2D2 crossing,
            Point2D2 last, int i) {
        return (i == 1 || i == 2) && crossing.getX() == last.getX()
                && last.getX() == mark.getX()
                || (i == 4 || i == 8) && crossing.getY() == last.getY()
                        && last.getY() == mark.getY();
    }

    /**
     * True when the bend lies on the node's side of the mark.
     */
    private static boolean isBefore(Point2D2 bend, Point2D2 mark, int i) {
        return i == 1 && bend.getY() < mark.getY()
                || i == 2 && bend.getY() > mark.getY()
                || i == 4 && bend.getX() > mark.getX()
                || i == 8 && bend.getX() < mark.getX();
    }

    /**
     * True when the bend lies beyond the mark, away from the node, matching isOutside.
     */
    private static boolean isAfter(Point2D2 bend, Point2D2 mark, int i) {
        return i == 1 && bend.getY() > mark.getY()
                || i == 2 && bend.getY() < mark.getY()
                || i == 4 && bend.getX() < mark.getX()
                || i == 8 && bend.getX() > mark.getX();
    }

    /**
     * The point on the line through previousMark and newMark, taken at currentBend's x for sides 4
     * and 8, or at its y for sides 1 and 2. For side 4, previousMark (0, 0), newMark (10, 20) and
     * currentBend.x 5 give slope 2 and the point (5, 10). For side 1 with currentBend.y 10, the
     * same line also gives (5, 10). A horizontal line keeps newMark's y, and a vertical line keeps
     * its x.
     */
    private static Point2D2 intersectionPoint(Point2D2 currentBend,
            Point2D2 previousMark, Point2D2 newMark, int i) {
        if (i != 1 && i != 2) {
            if (newMark.getY() != previousMark.getY()) {
                double slope = (newMark.getY()
                        - previousMark.getY())
                        / (newMark.getX()
                                - previousMark.getX());
                double y = previousMark.y + slope * currentBend.x
                        - slope * previousMark.x;
                return new Point2D2(currentBend.x, y);
            }
            return new Point2D2(currentBend.x, newMark.getY());
        }
        if (newMark.getX() != previousMark.getX()) {
            double slope = (newMark.getY()
                    - previousMark.getY())
                    / (newMark.getX()
                            - previousMark.getX());
            double x = (currentBend.y - previousMark.y
                    + slope * previousMark.x) / slope;
            return new Point2D2(x, currentBend.y);
        }
        return new Point2D2(newMark.getX(), currentBend.y);
    }

    /**
     * Walks the bend list from its last bend and, once a bend lies beyond the
     * given point on the port side, removes the bends that follow it in the
     * walk and puts a replacement bend at the front of the list.
     * 
     * @param point
     *            The point against which the bends are compared.
     * @param bendList
     *            The list of bends.
     * @param portSide
     *            The port side.
     */
    private static void trimBends(Point2D2 point, BendList bendList,
            int portSide) {
        // The walk starts at the last bend, so the last bend in list order that lies beyond the
        // point triggers the trim. Every bend before it is collected for removal.
        boolean alt = LayoutGraph.altFlow;
        BendList bends = new BendList();
        Point2D2 newPoint = null;
        boolean alreadyFound = false;
        ListCursor listCursor = bendList.lastCell();
        while (listCursor != null) {
            Point2D2 bend = (Point2D2) listCursor.value();
            if (alt) {
                break;
            }
            check: {
                if (alreadyFound) {
                    bends.add(bend);
                    if (!alt) {
                        break check;
                    }
                }
                if ((portSide == 1
                        && bend.getY() > point.getY())
                        || (portSide == 2
                                && bend.getY() < point.getY())) {
                    newPoint = new Point2D2(point.x, bend.y);
                    alreadyFound = true;
                    if (!alt) {
                        break check;
                    }
                }
                if ((portSide == 8
                        && bend.getX() > point.getX())
                        || (portSide == 4
                                && bend.getX() < point.getX())) {
                    newPoint = new Point2D2(bend.x, point.y);
                    alreadyFound = true;
                }
            }
            listCursor = listCursor.pred();
            if (alt) {
                break;
            }
        }
        if (alreadyFound) {
            Iterator iterator = bends.iterator();
            while (iterator.hasNext()) {
                bendList.remove((Point2D2) iterator.next());
                if (alt) {
                    return;
                }
            }
            // Example: point (100, 200), side 1, bends (100, 150), (130, 230), (130, 260). The
            // walk finds (130, 260) first, removes the two bends before it and puts (100, 260) in
            // front, giving (100, 260), (130, 260).
            bendList.add(0, newPoint);
        }
    }

    /**
     * Bends of the edge that lie inside the group box around node; the mirror route replaces them.
     * The node must have a group node.
     */
    private static List collectCandidates(LayoutGraph graph, Edge edge, Node2 node,
            LayoutState layoutState) {
        boolean alt = LayoutGraph.altFlow;
        List candidates = new ArrayList();
        Rect group = graph.getBoundingBox(layoutState.getGroupNode(node));
        Iterator iterator = graph.getBends(edge).iterator();
        while (iterator.hasNext()) {
            Point2D2 point = (Point2D2) iterator.next();
            if (!group.contains(point)) {
                continue;
            }
            if (alt) {
                return candidates;
            }
            candidates.add(point);
            if (alt) {
                break;
            }
        }
        return candidates;
    }

    /**
     * Half the distance between the two boxes, divided by the square root of two. createGroupNode
     * divides by it once more, so the margin is a quarter of the distance. A distance of 40 gives
     * 14.14 here and a margin of 10.
     */
    private static double computeSeparation2(LayoutGraph graph, Node2 node,
            Node2 node2) {
        return OverlapCalculator.distance(graph.getBoundingBox(node),
                graph.getBoundingBox(node2)) * 0.5
                / sqrtTwo;
    }

    /**
     * Without a constraint the end stays unassigned. A strong constraint pins the port at the
     * current endpoint, on the constraint's side.
     */
    private static PortOption resolveCandidate2(LabelSelection labelSelection,
            LayoutGraph graph, Edge edge,
            boolean source) {
        if (labelSelection == null) {
            return null;
        }
        Point2D2 endpoint = getEndpoint2(edge, graph, source);
        return labelSelection.isStrong()
                ? PortOption.create(endpoint.getX(), endpoint.getY(),
                        labelSelection.getSide())
                : PortOption.fromConstraint(labelSelection);
    }

    /**
     * Creates a list of the edges at the node, sorted by the side of the node
     * where they cross its border and by their position along that side.
     * 
     * @param node
     *            The node around which to sort the edges.
     * @param graph
     *            The graph being examined.
     */
    private EdgeList sortedEdges(Node2 node, LayoutGraph graph) {
        boolean alt = LayoutGraph.altFlow;
        EdgeDoubleMap edgeDMap = EdgeMaps.createEdgeMap();
        EdgeCursor adjCursor = node.edges();
        while (adjCursor.ok()) {
            Edge edge = adjCursor.edge();
            boolean outgoing = edge.source() == node;
            Point2D2 borderPoint = findBorderPoint(edge, graph,
                    outgoing);
            edgeDMap.set(edge, borderPoint);
            adjCursor.next();
            if (alt) {
                break;
            }
        }
        EdgeList edgeList = new EdgeList(node.edges());
        edgeList.sort(
                new PortOrderComparator(graph.getBoundingBox(node), edgeDMap));
        return edgeList;
    }

    /**
     * The route is walked from the node's own end, reversed for incoming edges. The first segment
     * touching the box gives the point. Sides are tried top, right, bottom, left, so a corner
     * counts as top. Returns null if no segment touches the box.
     */
    private static Point2D2 findBorderPoint(Edge edge, LayoutGraph graph,
            boolean outgoing) {
        boolean alt = LayoutGraph.altFlow;
        Path numRef = outgoing
                ? graph.getPath(edge)
                : graph.getPath(edge)
                        .reversed();
        Rect exactNodeBounds = outgoing ? graph.getBoundingBox(edge.source())
                : graph.getBoundingBox(edge.target());
        Point2D2 topLeft = new Point2D2(exactNodeBounds.getX(),
                exactNodeBounds.getY());
        Point2D2 topRight = new Point2D2(exactNodeBounds.getX()
                + exactNodeBounds.getWidth(),
                exactNodeBounds.getY());
        Point2D2 bottomRight = new Point2D2(exactNodeBounds.getX()
                + exactNodeBounds.getWidth(),
                exactNodeBounds.getY()
                        + exactNodeBounds.getHeight());
        Point2D2 bottomLeft = new Point2D2(exactNodeBounds.getX(),
                exactNodeBounds.getY()
                        + exactNodeBounds.getHeight());
        Segment segment0;
        SegmentIterator segments = numRef.segments();
        while (segments.ok()) {
            segment0 = segments.segment();
            if (segment0.intersects(exactNodeBounds)) {
                Point2D2 intersectionPoint = intersectSegments(segment0,
                        new Segment(topLeft, topRight));
                if (intersectionPoint != null) {
                    return intersectionPoint;
                }
                Point2D2 intersectionPointOnSegment = intersectSegments(
                        segment0,
                        new Segment(topRight, bottomRight));
                if (intersectionPointOnSegment != null) {
                    return intersectionPointOnSegment;
                }
                Point2D2 intersectionPoint1 = intersectSegments(
                        segment0,
                        new Segment(bottomRight, bottomLeft));
                if (intersectionPoint1 != null) {
                    return intersectionPoint1;
                }
                Point2D2 intersectionPoint2 = intersectSegments(
                        segment0,
                        new Segment(bottomLeft, topLeft));
                if (intersectionPoint2 != null) {
                    return intersectionPoint2;
                }
            }
            segments.next();
            if (alt) {
                break;
            }
        }
        return null;
    }

    /**
     * An endpoint of segment0 that lies on segment1 is returned as it is, so a route starting on
     * the border yields its start point.
     */
    private static Point2D2 intersectSegments(Segment segment0, Segment segment1) {
        Point2D2 from = segment0.getStart();
        if (segment1.contains(from)) {
            return from;
        }
        Point2D2 to = segment0.getEnd();
        if (segment1.contains(to)) {
            return to;
        }
        return Segment.intersection(segment0, segment1);
    }

    /**
     * Chooses a port candidate for the source or target end of the edge from
     * the given candidate pool.
     * 
     * @param edge
     *            The edge for which to choose a port candidate.
     * @param graph
     *            The graph being examined.
     * @param candidatePool
     *            The port candidate pool of the node.
     * @param source
     *            true if the source port should be chosen, false if the target
     *            port should be chosen.
     * @param layoutState
     *            A reference to the initialized layout state.
     * @return The chosen port candidate.
     */
    private static PortOption selectCandidate(Edge edge, LayoutGraph graph,
            CandidatePool candidatePool,
            boolean source, LayoutState layoutState) {
        return candidatePool.chooseCandidate(edge, source, graph, layoutState);
    }

    /**
     * A null option leaves the end as it is. The first matching rule wins: fixed position, then
     * side 1 (top), 2 (bottom), 8 (left), 4 (right). The port is set as an offset from the node
     * centre, so side 1 on a 60 by 40 node gives y = -20 and keeps the endpoint's x.
     */
    private static void placePort2(Edge edge, Node2 node,
            PortOption portOption, LayoutGraph graph, boolean source) {
        boolean alt = LayoutGraph.altFlow;
        if (portOption == null) {
            return;
        }
        NodeLabelData nodeLabelData = graph.getSize(node);
        Point2D2 point = getEndpoint2(edge, graph, source);
        placement: {
            if (portOption.isFixed()) {
                point = new Point2D2(portOption.getX(),
                        portOption.getY());
                if (!alt) {
                    break placement;
                }
            }
            if (portOption.isOnSide(1)) {
                point = new Point2D2(point.getX(),
                        -nodeLabelData.getHeight() * 0.5);
                if (!alt) {
                    break placement;
                }
            }
            if (portOption.isOnSide(2)) {
                point = new Point2D2(point.getX(),
                        nodeLabelData.getHeight() * 0.5);
                if (!alt) {
                    break placement;
                }
            }
            if (portOption.isOnSide(8)) {
                point = new Point2D2(-nodeLabelData.getWidth() * 0.5,
                        point.getY());
                if (!alt) {
                    break placement;
                }
            }
            if (portOption.isOnSide(4)) {
                point = new Point2D2(nodeLabelData.getWidth() * 0.5,
                        point.getY());
            }
        }
        if (source) {
            graph.setSourcePoint(edge, point);
            if (!alt) {
                return;
            }
        }
        graph.setTargetPoint(edge, point);
    }

    private LabelLayouter getLayout() {
        return layout;
    }

    private void setLayout(LabelLayouter layout) {
        this.layout = layout;
    }

    private Object getStateKey() {
        return stateKey;
    }

    private void setStateKey(Object stateKey) {
        this.stateKey = stateKey;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    private static CandidatePool poolFor(Provider provider, Node2 node) {
        if (provider != null) {
            PortStyleSource portStyleSource = (PortStyleSource) provider.get(node);
            if (portStyleSource != null) {
                return new CandidatePool(portStyleSource.entries());
            }
        }
        return new CandidatePool();
    }

    /**
     * Internal utility class to hold relevant layout state information
     * required throughout the duration of the layout algorithm's execution.
     */
    private static class LayoutState {
        private final LayoutGraph graph;
        private final Provider sourceStyles;
        private final Provider targetStyles;
        private final Provider sourceCandidates;
        private final Provider sourceMarks;
        private final Provider targetMarks;
        private final NodeList2 createdNodes;
        private final EdgeList pendingEdges;
        private final EdgeDoubleMap edgeRecords;
        private final NodeIntMap groupNodes;
        private final EdgeDoubleMap counterparts;
        private final EdgeDoubleMap flagged;
        private final EdgeDoubleMap sourceBends;
        private final EdgeDoubleMap targetBends;
        private final NodeIntMap nodeFlags;
        private final NodeIntMap groupMapping;
        private final Provider reverseMapper;
        private final EdgeDoubleMap sourceOverrides;
        private final EdgeDoubleMap targetOverrides;

        private LayoutState(LayoutGraph graph) {
            this.graph = graph;
            // The former providers are read before the replacements below are installed.
            // restoreGraph puts them back. getStyles keeps reading the edges' own port options
            // through sourceMarks and targetMarks after SOURCE_KEY and TARGET_KEY point to the
            // override maps.
            sourceStyles = graph.getDataProvider(LayoutKeys.NODE_ID_KEY);
            targetStyles = graph.getDataProvider(LayoutKeys.GROUP_KEY);
            sourceCandidates = graph.getDataProvider(LayoutKeys.PARENT_ID_KEY);
            sourceMarks = graph.getDataProvider(PortOption.SOURCE_KEY);
            targetMarks = graph.getDataProvider(PortOption.TARGET_KEY);
            // Answers ids for the nested layout. It returns the value of the former NODE_ID_KEY
            // provider when that has one, and otherwise the object itself.
            reverseMapper = new ValueMapper() {
                private final LayoutState state;

                {
                    state = LayoutState.this;
                }

                public Object get(Object object) {
                    if (state.sourceStyles != null
                            && state.sourceStyles.get(object) != null) {
                        return state.sourceStyles.get(object);
                    }
                    return object;
                }
            };
            nodeFlags = EdgeMaps.createNodeMap();
            groupMapping = EdgeMaps.createNodeMap();
            graph.addDataProvider(LayoutKeys.GROUP_KEY, nodeFlags);
            graph.addDataProvider(LayoutKeys.PARENT_ID_KEY, groupMapping);
            graph.addDataProvider(LayoutKeys.NODE_ID_KEY, reverseMapper);
            sourceOverrides = EdgeMaps.createEdgeMap();
            targetOverrides = EdgeMaps.createEdgeMap();
            // From here on, SOURCE_KEY and TARGET_KEY answer with the override maps. These hold a
            // one-element option list per assigned end and per mirror edge.
            graph.addDataProvider(PortOption.SOURCE_KEY, sourceOverrides);
            graph.addDataProvider(PortOption.TARGET_KEY, targetOverrides);
            createdNodes = new NodeList2();
            pendingEdges = new EdgeList();
            edgeRecords = EdgeMaps.createEdgeMap();
            counterparts = EdgeMaps.createEdgeMap();
            groupNodes = EdgeMaps.createNodeMap();
            flagged = EdgeMaps.createEdgeMap();
            sourceBends = EdgeMaps.createEdgeMap();
            targetBends = EdgeMaps.createEdgeMap();
        }

        /**
         * Creates a group node positioned around the given node, leaving a
         * margin derived from the distance to the opposite nodes of its edges
         * with assigned ports.
         * 
         * @param node
         *            The node for which to create a group node.
         * @param graph
         *            The graph being examined.
         * @return A new group node, or null if none of its edges has an
         *         assigned port at this node.
         */
        private Node2 createGroupNode(Node2 node, LayoutGraph graph) {
            boolean alt = LayoutGraph.altFlow;
            // The margin starts at defaultDistance, so a node whose opposite nodes are all far
            // away gets 50 / sqrt(2), about 35.36, on each side.
            double separation = defaultDistance;
            boolean hasAssignedStyle = false;
            EdgeCursor edgeCursor = node.edges();
            boolean isSource;
            while (true) {
                if (edgeCursor.ok()) {
                    Edge edge = edgeCursor.edge();
                    isSource = edge.source().equals(node);
                    if (alt) {
                        break;
                    }
                    check: {
                        if (isSource) {
                            if (sourceBends.get(edge) == null) {
                                break check;
                            }
                            hasAssignedStyle = true;
                            double result = computeSeparation2(graph, node,
                                    edge.target());
                            // A result at or below epsilon would give a group barely larger than
                            // the node. The edge is flagged instead, and the margin is left as it
                            // is.
                            if (result > epsilon) {
                                separation = Math.min(result, separation);
                                if (!alt) {
                                    break check;
                                }
                            }
                            flag(edge);
                            if (!alt) {
                                break check;
                            }
                        }
                        if (targetBends.get(edge) != null) {
                            hasAssignedStyle = true;
                            double result = computeSeparation2(graph, node,
                                    edge.source());
                            if (result > epsilon) {
                                separation = Math.min(result, separation);
                                if (alt) {
                                    flag(edge);
                                }
                            } else {
                                flag(edge);
                            }
                        }
                    }
                    edgeCursor.next();
                    if (!alt) {
                        continue;
                    }
                }
                // isSource is reused as the result. It is true only if at least one edge end at
                // this node has an assigned port.
                isSource = hasAssignedStyle;
                break;
            }

            if (!isSource) {
                return null;
            }

            Node2 groupNode = graph.createNode();
            NodeBounds2 nodeBounds = graph.getNodeLayout(node);
            // The group grows by separation on every side. A 60 by 40 node with separation 10 gets
            // an 80 by 60 group, moved by -10 in x and y.
            separation = separation / Math.sqrt(2);
            graph.setSize(
                    groupNode, nodeBounds
                            .getWidth() + 2 * separation,
                    nodeBounds.getHeight() + 2 * separation);
            graph.setLocation(
                    groupNode, nodeBounds.getX()
                            - separation,
                    nodeBounds.getY() - separation);
            groupNodes.set(node, groupNode);
            nodeFlags.setBool(groupNode, true);
            // Maps the node to the group's id as reverseMapper reports it, so the nested layouter
            // sees the node as a child of the new group. The group node serves as its own id
            // unless the former id provider yields a value for it.
            groupMapping.set(node, reverseMapper.get(groupNode));
            createdNodes.add(groupNode);

            return groupNode;
        }

        /**
         * Flags the edge.
         * 
         * @param edge
         *            The edge to be unconditionally flagged.
         */
        public void flag(Edge edge) {
            flagged.setBool(edge, true);
        }

        /**
         * Unified getter to access an edge's flagged state.
         * 
         * @param edge
         *            The edge to query.
         * @return The query result.
         */
        public boolean isFlagged(Edge edge) {
            return this.flagged.get(edge) != null;
        }

        /**
         * Verifies if a source endpoint of the edge has an assigned port.
         * 
         * @param edge
         *            The edge to query its source.
         * @return true if a port was found, false otherwise.
         */
        public boolean hasSourceBend(Edge edge) {
            return sourceBends.get(edge) != null;
        }

        /**
         * Verifies if a target endpoint of the edge has an assigned port.
         * 
         * @param edge
         *            The edge to query its target.
         * @return true if a port was found, false otherwise.
         */
        public boolean hasTargetBend(Edge edge) {
            return targetBends.get(edge) != null;
        }

        /**
         * Removes a counterpart edge from the pending edges and from the
         * graph.
         * 
         * @param edge
         *            The base edge by which to identify the counterpart.
         * @param graph
         *            The graph being examined.
         */
        public void removeCounterpart(Edge edge, LayoutGraph graph) {
            Object formerCounterpart = counterparts.get(edge);
            if (formerCounterpart != null) {
                Edge formerEdge = (Edge) formerCounterpart;
                pendingEdges.remove(formerEdge);
                graph.removeEdge(formerEdge);
            }
        }

        /**
         * Creates a new bend node in the given graph and adds it to the
         * layout state's internal records.
         * 
         * @param graph
         *            The graph being examined.
         * @param nodePosition
         *            The initial location of the new node.
         */
        private Node2 createBendNode(LayoutGraph graph, Point2D2 nodePosition) {
            Node2 bendNode = graph.createNode();
            // A 1 by 1 node centred on the border point, so mirror edges end on the group border.
            graph.setSize(bendNode, 1.0D, 1.0D);
            graph.setCenter(bendNode, nodePosition);
            createdNodes.add(bendNode);
            return bendNode;
        }

        /**
         * Builds a mirror edge between the node and the bend node. Its
         * direction follows the end of the base edge at the node. The mirror
         * edge is then added to the layout state's records.
         * 
         * @param edge
         *            The base edge by which to identify the desired
         *            counterpart.
         * @param node
         *            The node at which the base edge ends.
         * @param nodeBounds
         *            The bounds of the group node around the node.
         * @param bendNode
         *            The bend node on the group node's border.
         * @param graph
         *            The graph being examined.
         */
        private void createMirrorEdge(Edge edge, Node2 node,
                NodeBounds2 nodeBounds, Node2 bendNode,
                LayoutGraph graph) {
            // At the source end the mirror runs from the node to the bend node and is recorded
            // with reversed true. Its source option is the assigned port, and its target option is
            // the bend node side from computeSides.
            if (node.equals(edge.source())) {
                Edge mirrorEdge = graph.createEdge(node, bendNode);
                Point2D2 nodePosition = graph.getCenter(bendNode);
                graph.setTargetPointAbs(mirrorEdge, nodePosition);
                // Flagged so that it stays visible to the nested layouter.
                flag(mirrorEdge);

                pendingEdges.add(mirrorEdge);
                edgeRecords.set(
                        mirrorEdge, new EdgeRecord(true, edge));
                // Replaces an earlier counterpart of the same edge; removeCounterpart reaches only
                // the latest one.
                counterparts.set(edge, mirrorEdge);

                // The mirror's end at the node takes the assigned port, so the merged original
                // starts at that port.
                placePort2(mirrorEdge, node,
                        (PortOption) sourceBends.get(edge), graph, true);

                ArrayList sourceOverrideList = new ArrayList();
                Object sourceBend = sourceBends.get(edge);
                if (sourceBend != null) {
                    sourceOverrideList.add(sourceBends.get(edge));
                }

                sourceOverrides.set(mirrorEdge, sourceOverrideList);
                targetOverrides.set(
                        mirrorEdge, computeSides(nodePosition, nodeBounds));
                if (!LayoutGraph.altFlow) {
                    return;
                }
            }
            Edge reversedMirrorEdge = graph.createEdge(bendNode, node);
            Point2D2 nodePosition = graph.getCenter(bendNode);
            graph.setSourcePointAbs(reversedMirrorEdge, nodePosition);
            flag(reversedMirrorEdge);
            pendingEdges.add(reversedMirrorEdge);
            edgeRecords.set(
                    reversedMirrorEdge, new EdgeRecord(false, edge));
            counterparts.set(edge, reversedMirrorEdge);

            placePort2(reversedMirrorEdge, node,
                    (PortOption) targetBends.get(edge), graph,
                    false);

            ArrayList newPortOptions = new ArrayList();
            Object targetBend = targetBends.get(edge);
            if (targetBend != null) {
                newPortOptions.add(targetBends.get(edge));
            }

            sourceOverrides.set(
                    reversedMirrorEdge,
                    computeSides(nodePosition, nodeBounds));
            targetOverrides.set(
                    reversedMirrorEdge,
                    newPortOptions);
        }

        /**
         * Computes the side of the group node border on which the given
         * point lies.
         * 
         * @param groupCoords
         *            The bend node's coordinates.
         * @param nodeBounds
         *            The group node's bounds.
         * @return A list with the port option describing the side.
         */
        private static Collection computeSides(
                Point2D2 groupCoords, NodeBounds2 nodeBounds) {
            boolean alt = LayoutGraph.altFlow;
            double diffX = groupCoords.getX()
                    - nodeBounds.getX() - nodeBounds.getWidth()
                            * 0.5D;
            double diffY = groupCoords.getY()
                    - nodeBounds.getY() - nodeBounds.getHeight() * 0.5D;
            ArrayList portOptions = new ArrayList();

            // A bend node on the left border of the group gets side 4 and one on the right border
            // gets side 8. The top border gives 2 and the bottom border gives 1. In each case this
            // is the side of the bend node that faces the node inside the group. Left and right
            // are tested first, so a corner point gets 4 or 8. A point more than epsilon away from
            // every border throws IllegalArgumentException.
            if (Math.abs(diffX + nodeBounds.getWidth() * 0.5) < epsilon) {
                portOptions.add(PortOption.create(0.0, 0.0, 4));
                if (!alt) {
                    return portOptions;
                }
            }

            if (Math.abs(diffX - nodeBounds.getWidth() * 0.5) < epsilon) {
                portOptions.add(PortOption.create(0.0, 0.0, 8));
                if (!alt) {
                    return portOptions;
                }
            }

            if (Math.abs(diffY + nodeBounds.getHeight() * 0.5) < epsilon) {
                portOptions.add(PortOption.create(0.0, 0.0, 2));
                if (!alt) {
                    return portOptions;
                }
            }

            if (Math.abs(diffY - nodeBounds.getHeight() * 0.5) < epsilon) {
                portOptions.add(PortOption.create(0.0, 0.0, 1));
                if (!alt) {
                    return portOptions;
                }
            }

            throw new IllegalArgumentException(
                    "The port is not on the group node border.");
        }

        /**
         * Gets the side of the first port option assigned to the given mirror
         * edge's end at the bend node.
         * 
         * @param graph
         *            The graph to examine.
         * @param edge
         *            The mirror edge to query.
         * @param source
         *            true if the mirror edge starts at the node, so that its
         *            target options are read; false to read its source
         *            options.
         * @return The corresponding side.
         */
        private int getPortSide(LayoutGraph graph, Edge edge,
                boolean source) {
            // source true reads the mirror edge's target options, which belong to its bend node
            // end; false reads its source options. The edge must be one of pendingEdges, whose
            // lists hold the side from computeSides as their only entry.
            List oldPortOptions = null;
            Provider fetch = source ? graph.getDataProvider(PortOption.TARGET_KEY)
                                    : graph.getDataProvider(PortOption.SOURCE_KEY);
            if (fetch != null) {
                oldPortOptions = (List) fetch.get(edge);
            }
            PortOption oldPort = (PortOption) oldPortOptions.get(0);

            return oldPort.getSide();
        }

        public EdgeDoubleMap getFlagged() {
            return flagged;
        }

        public EdgeList getPendingEdges() {
            return pendingEdges;
        }

        public Provider getSourceMarks() {
            return sourceMarks;
        }

        public Provider getTargetMarks() {
            return targetMarks;
        }

        public NodeList2 getCreatedNodes() {
            return createdNodes;
        }

        /**
         * Returns the record of the given mirror edge.
         * 
         * @param counterpart
         *            The mirror edge by which to identify the record.
         * @return The query result.
         */
        public EdgeRecord getEdgeRecord(Edge counterpart) {
            return (EdgeRecord) edgeRecords.get(counterpart);
        }

        public Node2 getGroupNode(Node2 node) {
            return (Node2) groupNodes.get(node);
        }

        /**
         * Assigns a source port to the edge and stores it as the edge's only
         * source port option.
         * 
         * @param edge
         *            The edge to which the port is assigned.
         * @param portOption
         *            The port to be assigned.
         */
        public void addSourceBend(Edge edge, PortOption portOption) {
            List sourceBendList = new ArrayList();
            sourceBendList.add(portOption);
            sourceOverrides.set(edge, sourceBendList);
            sourceBends.set(edge, portOption);
        }

        /**
         * Assigns a target port to the edge and stores it as the edge's only
         * target port option.
         * 
         * @param edge
         *            The edge to which the port is assigned.
         * @param portOption
         *            The port to be assigned.
         */
        public void addTargetBend(Edge edge, PortOption portOption) {
            List targetBendList = new ArrayList();
            targetBendList.add(portOption);
            targetOverrides.set(edge, targetBendList);
            targetBends.set(edge, portOption);
        }

        public PortOption getSourceBend(Edge edge) {
            return (PortOption) sourceBends.get(edge);
        }

        public PortOption getTargetBend(Edge edge) {
            return (PortOption) targetBends.get(edge);
        }

        /**
         * Restores each replaced data provider of the graph to its former
         * state, or removes it if there was none.
         */
        private void restoreGraph() {
            // Must run after applyBendPoints, since getPortSide reads the override providers.
            if (sourceStyles != null) {
                graph.addDataProvider(LayoutKeys.NODE_ID_KEY,
                        sourceStyles);
                if (LayoutGraph.altFlow) {
                    graph.removeDataProvider(LayoutKeys.NODE_ID_KEY);
                }
            } else {
                graph.removeDataProvider(LayoutKeys.NODE_ID_KEY);
            }
            if (targetStyles != null) {
                graph.addDataProvider(LayoutKeys.GROUP_KEY,
                        targetStyles);
                if (LayoutGraph.altFlow) {
                    graph.removeDataProvider(LayoutKeys.GROUP_KEY);
                }
            } else {
                graph.removeDataProvider(LayoutKeys.GROUP_KEY);
            }
            if (sourceCandidates != null) {
                graph.addDataProvider(LayoutKeys.PARENT_ID_KEY,
                        sourceCandidates);
                if (LayoutGraph.altFlow) {
                    graph.removeDataProvider(LayoutKeys.PARENT_ID_KEY);
                }
            } else {
                graph.removeDataProvider(LayoutKeys.PARENT_ID_KEY);
            }
            if (sourceMarks != null) {
                graph.addDataProvider(PortOption.SOURCE_KEY, sourceMarks);
                if (LayoutGraph.altFlow) {
                    graph.removeDataProvider(PortOption.SOURCE_KEY);
                }
            } else {
                graph.removeDataProvider(PortOption.SOURCE_KEY);
            }
            if (targetMarks != null) {
                graph.addDataProvider(PortOption.TARGET_KEY, targetMarks);
                if (!LayoutGraph.altFlow) {
                    return;
                }
            }
            graph.removeDataProvider(PortOption.TARGET_KEY);
        }
    }

    /**
     * Links a mirror edge to the edge it was created for.
     */
    private static class EdgeRecord {
        private final boolean reversed;
        private final Edge original;

        private EdgeRecord(boolean reversed, Edge original) {
            this.reversed = reversed;
            this.original = original;
        }

        private boolean isReversed() {
            return reversed;
        }

        /**
         * The edge by which the mirror edge was created.
         * 
         * @return The initial edge.
         */
        private Edge getOriginal() {
            return original;
        }
    }

    /**
     * Port style entry that counts how often its style may still be
     * assigned.
     */
    private static final class StyleEntry
            implements PortStyleSource.PortStyleEntry {
        private final PortOption style;
        private final int priority;

        /**
         * The remaining number of times the style can be assigned.
         */
        int remaining;

        /**
         * The priority is also the starting count, so a style with priority 3 can be handed out
         * three times. takeBestOf never picks a style whose count is zero or less, while takeBest
         * still hands it out once before removing it.
         */
        private StyleEntry(PortStyleSource.PortStyleEntry entry) {
            style = entry.getStyle();
            remaining = entry.getPriority();
            priority = entry.getPriority();
        }

        public int getPriority() {
            return priority;
        }

        public PortOption getStyle() {
            return style;
        }
    }

    /**
     * Sorts style entries by the cost of their style, then by side and by
     * position along the side.
     */
    private static class StyleComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            StyleEntry se1 = (StyleEntry) o1;
            StyleEntry se2 = (StyleEntry) o2;

            PortOption lhsStyle = se1.getStyle();
            PortOption rhsStyle = se2.getStyle();

            int candidate = DoubleCompare.compare(lhsStyle.getCost(), rhsStyle
                    .getCost());

            if (candidate == 0) {
                int lhsStyleSide = lhsStyle.getSide();
                int compare = DoubleCompare.compare(
                        lhsStyleSide,
                        rhsStyle.getSide());

                // Within a side the order runs clockwise: top by ascending x, right (4) by
                // ascending y, bottom by descending x, left by descending y. The sides themselves
                // sort by number, so top, bottom, right, left. PortOrderComparator uses the same
                // order for edges, so the edges and styles of a node line up.
                if (compare == 0) {
                    if (lhsStyleSide == 1) {
                        candidate = DoubleCompare.compare(
                                lhsStyle.getX(), rhsStyle.getX());
                    } else if (lhsStyleSide == 2) {
                        candidate = DoubleCompare.compare(
                                rhsStyle.getX(), lhsStyle.getX());
                    } else if (lhsStyleSide == 4) {
                        candidate = DoubleCompare.compare(
                                lhsStyle.getY(), rhsStyle.getY());
                    } else {
                        candidate = DoubleCompare.compare(
                                rhsStyle.getY(), lhsStyle.getY());
                    }
                } else {
                    candidate = compare;
                }
            }

            return candidate;
        }
    }

    private static class CandidatePool {

        /**
         * An internal list of sorted style candidates.
         */
        private final BendList entries;

        /**
         * Maps port styles to their entries.
         */
        private final HashMap entryIndex;

        /**
         * Constructs a CandidatePool with no initial styles.
         */
        public CandidatePool() {
            this(null);
        }

        /**
         * Initializes a new CandidatePool using the style entries from the
         * iterator.
         * 
         * @param iterator
         *            An iterator for a list of style entries
         */
        private CandidatePool(Iterator iterator) {
            boolean alt = LayoutGraph.altFlow;
            entries = new BendList();
            entryIndex = new HashMap();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    PortStyleSource.PortStyleEntry portStyleEntry = (PortStyleSource.PortStyleEntry) iterator.next();
                    StyleEntry styleEntry = new StyleEntry(portStyleEntry);
                    entries.add(styleEntry);
                    // A later entry with an equal style replaces the earlier one in the index;
                    // both stay in entries.
                    entryIndex.put(portStyleEntry.getStyle(), styleEntry);
                    if (alt) {
                        return;
                    }
                }

                entries.sort(new StyleComparator());
            }
        }

        /**
         * Chooses a port for the edge's source or target. The explicit port
         * styles of the edge, or else those of its end node, are filtered by
         * the edge's port constraint and the cheapest still available one is
         * taken. Without such styles, the pool's own styles are used. If
         * nothing fits, the port is derived from the port constraint.
         * 
         * @param edge
         *            The edge for which to choose a port candidate.
         * @param source
         *            true if the source port should be chosen, false if the
         *            target port should be chosen.
         * @param graph
         *            The graph being examined.
         * @param layoutState
         *            A reference to the initialized layout state.
         * @return The chosen port candidate.
         */
        private PortOption chooseCandidate(Edge edge, boolean source,
                LayoutGraph graph, LayoutState layoutState) {
            LabelSelection labelSelection = getConstraint(edge, graph, source);
            Point2D2 endpoint = getEndpoint2(edge, graph, source);
            Collection styles = getStyles(edge, graph, source, layoutState);
            if (styles != null && !styles.isEmpty()) {
                Collection matching = filterByConstraint(styles,
                        labelSelection, endpoint);
                // When no style fits the constraint, the pooled styles among them are used
                // regardless of it. restrictToCandidates returns all styles if the pool is empty.
                if (matching.isEmpty()) {
                    PortOption candidate = takeBestOf(restrictToCandidates(styles));
                    if (candidate == null) {
                        // Last resort: an option derived from the constraint, or null when the
                        // edge has none.
                        return resolveCandidate2(labelSelection, graph, edge,
                                source);
                    }
                    return candidate;
                }
                return takeBestOf(matching);
            }
            Collection matching = filterCandidates(labelSelection, endpoint);
            if (matching.isEmpty()) {
                PortOption candidate = takeBest();
                if (candidate == null) {
                    return resolveCandidate2(labelSelection, graph, edge,
                            source);
                }
                return candidate;
            }
            return takeBestOf(matching);
        }

        /**
         * Extracts the designated edge's port constraint from the given graph.
         * 
         * @param edge
         *            The edge for which to get the port constraint.
         * @param graph
         *            The graph being examined.
         * @param source
         *            true to return the source port constraint, false to return
         *            the target port constraint.
         * @return The corresponding port constraint.
         */
        private static LabelSelection getConstraint(
                Edge edge, LayoutGraph graph, boolean source) {
            return source ? LabelSelection.getSource(graph, edge) : LabelSelection.getTarget(
                    graph, edge);
        }

        /**
         * Collects the pooled port styles that match the given port
         * constraint.
         * 
         * @param labelSelection
         *            The edge's port constraint, or null.
         * @param bendPoint
         *            The edge's endpoint.
         */
        private Collection filterCandidates(LabelSelection labelSelection, Point2D2 bendPoint) {
            boolean alt = LayoutGraph.altFlow;
            Collection result = new ArrayList();
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                StyleEntry styleEntry = (StyleEntry) iterator.next();
                PortOption portOption = styleEntry.getStyle();
                if (labelSelection != null && !matches(portOption, labelSelection, bendPoint)) {
                    continue;
                }
                result.add(portOption);
                if (alt) {
                    break;
                }
            }
            return result;
        }

        /**
         * Collects the given port styles that match the given port
         * constraint.
         * 
         * @param collection
         *            The port styles to filter.
         * @param labelSelection
         *            The edge's port constraint, or null.
         * @param endpoint
         *            The edge's endpoint.
         */
        private Collection filterByConstraint(Collection collection,
                LabelSelection labelSelection, Point2D2 endpoint) {
            boolean alt = LayoutGraph.altFlow;
            Collection result = new ArrayList();
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                PortOption portOption = (PortOption) iterator.next();
                if (labelSelection != null && !matches(portOption, labelSelection, endpoint)) {
                    continue;
                }
                result.add(portOption);
                if (alt) {
                    break;
                }
            }
            return result;
        }

        /**
         * Restricts the given port styles to those still in {@link #entries},
         * in the order of the pool.
         * 
         * @param styles
         *            The collection of styles to include. Any style that is not
         *            in the {@link #entries} list is ignored.
         * @return The pooled styles contained in the given ones, or the given
         *         styles if the pool is empty.
         */
        private Collection restrictToCandidates(Collection styles) {
            boolean alt = LayoutGraph.altFlow;
            ArrayList collection = new ArrayList();
            if (entries != null && !entries.isEmpty()) {
                // Matching relies on equals and hashCode of PortOption, as entryIndex does.
                HashSet set = new HashSet(styles);
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    StyleEntry styleEntry = (StyleEntry) iterator.next();
                    PortOption portOption = styleEntry.style;
                    if (!set.contains(portOption)) {
                        continue;
                    }
                    if (alt) {
                        return collection;
                    }
                    collection.add(portOption);
                    if (alt) {
                        break;
                    }
                }
                return collection;
            }
            return styles;
        }

        /**
         * Checks if a provided PortOption matches a port constraint.
         * 
         * @param entry
         *            The port style to check.
         * @param selection
         *            The port constraint.
         * @param vector
         *            The edge's endpoint.
         */
        private boolean matches(PortOption entry, LabelSelection selection,
                Point2D2 vector) {
            int portOptionSide = entry.getSideFor((byte) 0);
            double d = entry.isFixed() ? entry.getXFor((byte) 0, 4) : 0.0;
            double d2 = entry.isFixed() ? entry.getYFor((byte) 0, 4) : 0.0;

            // A strong constraint needs a fixed style at exactly the endpoint's coordinates,
            // compared as exact doubles; a weak one accepts any position. The side must also
            // match, unless the constraint allows any side.
            boolean z = !selection.isStrong() || (entry.isFixed()
                    && d == vector.x
                    && d2 == vector.y);

            return z && (selection.isAnySide() || portOptionSide == selection.getSide());
        }

        /**
         * Picks the pooled style with the lowest cost and decrements its
         * remaining count. Once the count runs out, its entry is removed from
         * the pool.
         * 
         * @return The cheapest PortOption, or null if the pool is empty.
         */
        private PortOption takeBest() {
            boolean alt = LayoutGraph.altFlow;
            if (entries.isEmpty()) {
                return null;
            }

            ListCursor bestCursor = null;
            double bestExpectationScore = -1.7976931348623157E308D;
            for (ListCursor cursor = entries.firstCell(); cursor != null;) {
                StyleEntry currentEntry = (StyleEntry) cursor.value();
                if (alt) {
                    break;
                }
                if (bestCursor == null) {
                    bestCursor = cursor;
                }

                double expectationScore = -currentEntry.getStyle().getCost();
                // Strict comparison keeps the first of equal-cost entries. Because the list is
                // sorted by cost, that is the head of the list.
                if (expectationScore > bestExpectationScore) {
                    bestExpectationScore = expectationScore;
                    bestCursor = cursor;
                }

                cursor = cursor.succ();
                if (alt) {
                    break;
                }
            }

            StyleEntry bestEntry = (StyleEntry) bestCursor.value();
            bestEntry.remaining--;
            // entryIndex keeps the removed entry, so takeBestOf skips it from then on.
            if (bestEntry.remaining <= 0) {
                entries.removeCell(bestCursor);
            }

            return bestEntry.getStyle();
        }

        /**
         * Picks the option with the lowest cost among the given options,
         * skipping styles whose count has run out, and decrements the count of
         * its entry. Once the count runs out, the entry is removed from the
         * pool.
         * 
         * @param options
         *            A list of PortOption to consider.
         * @return The cheapest PortOption, or null if none is available.
         */
        private PortOption takeBestOf(Collection options) {
            // Options without a pool entry have no count and can be returned any number of times.
            // Pooled options whose count has reached zero are skipped. Ties keep the first option
            // in iteration order.
            double bestScore = -1.7976931348623157E308D;
            PortOption bestEntry = null;

            for (Iterator iterator = options.iterator(); iterator.hasNext();) {
                PortOption currentOption = (PortOption) iterator.next();
                StyleEntry currentEntry = (StyleEntry) entryIndex
                        .get(currentOption);
                if (currentEntry != null && currentEntry.remaining <= 0) {
                    continue;
                }

                double currentScore = -currentOption.getCost();
                if (currentScore > bestScore) {
                    bestScore = currentScore;
                    bestEntry = currentOption;
                }
            }

            // If every option was skipped, bestEntry is null; the HashMap lookup then yields null
            // and null is returned.
            StyleEntry chosenEntry = (StyleEntry) entryIndex.get(bestEntry);
            if (chosenEntry != null) {
                // Updates usage count and remove style if it is over-used
                chosenEntry.remaining--;
                if (chosenEntry.remaining <= 0) {
                    // Removed only from the sorted list. entryIndex keeps the entry with a count
                    // of zero or less, so the check above skips it afterwards.
                    entries.remove(chosenEntry);
                }
            }

            return bestEntry;
        }

        /**
         * Finds the port styles for the edge's end: the explicit options of
         * the edge, or else the styles of the end node.
         * 
         * @param edge
         *            The edge for which to get the port style.
         * @param layoutState
         *            A reference to the initialized layout state.
         */
        private static Collection getStyles(
                Edge edge, LayoutGraph graph, boolean source,
                LayoutState layoutState) {
            boolean alt = LayoutGraph.altFlow;
            // Reads the edges' own options through the providers saved before the overrides were
            // installed.
            Provider provider = source
                    ? layoutState.getSourceMarks()
                    : layoutState.getTargetMarks();
            Collection collection = null;

            if (provider != null) {
                collection = (Collection) provider.get(edge);
            }

            // An empty option list counts as none and falls back to the end node's styles.
            if (collection == null || collection.isEmpty()) {
                Node2 node = source ? edge.source() : edge.target();
                PortStyleSource portStyleSource = lookupStyle(node, graph);
                if (portStyleSource != null) {
                    collection = new ArrayList();
                    Iterator iterator = portStyleSource.entries();
                    while (iterator.hasNext()) {
                        PortStyleSource.PortStyleEntry portStyleEntry
                                = (PortStyleSource.PortStyleEntry) iterator
                                        .next();
                        if (alt) {
                            return collection;
                        }
                        collection.add(portStyleEntry.getStyle());
                        if (alt) {
                            break;
                        }
                    }
                }
            }

            return collection;
        }

        /**
         * Fetches the port style of the node, if it exists.
         * 
         * @param node
         *            The node for which we attempt to retrieve a port style.
         * @param graph
         *            The graph being examined.
         * @return The node's port style, or null if none exists.
         */
        private static PortStyleSource lookupStyle(Node2 node, LayoutGraph graph) {
            Provider provider = graph.getDataProvider(PortStyleSource.NODE_KEY);
            if (provider != null) {
                return (PortStyleSource) provider.get(node);
            }
            return null;
        }
    }

    /**
     * Utility comparator class, used as a wrapper for the comparison of two
     * edge endpoints around a node.
     */
    private static class PortOrderComparator implements Comparator {
        private final Rect bounds;
        private final Provider positions;

        private PortOrderComparator(Rect bounds, Provider positions) {
            this.bounds = bounds;
            this.positions = positions;
        }

        public int compare(Object o1, Object o2) {
            // Positions come from the border point map filled in sortedEdges.
            Point2D2 position0 = (Point2D2) positions.get(o1);
            Point2D2 position1 = (Point2D2) positions.get(o2);
            int side0 = sideOf(bounds, position0);
            int side1 = sideOf(bounds, position1);
            int sideComp = DoubleCompare.compare(side0, side1);

            return sideComp != 0 ? sideComp : (side0 == 1
                    ? DoubleCompare
                            .compare(position0.getX(),
                                    position1.getX())

                    : (side0 == 2
                            ? DoubleCompare.compare(position1.getX(),
                                    position0.getX())

                            : (side0 == 4 ? DoubleCompare.compare(position0.getY(),
                                    position1.getY())

                                    : DoubleCompare.compare(position1.getY(),
                                            position0.getY()))));
        }

        /**
         * Computes which side of the node an edge's endpoint is located at.
         * 
         * @param bounds
         *            The node's bounds.
         * @param edgePosition
         *            The edge's designated endpoint coordinates.
         * @return The corresponding side.
         */
        private static int sideOf(Rect bounds, Point2D2 edgePosition) {
            // Top is tested first, then bottom, then left, each within epsilon. Anything else
            // counts as right (4).
            if (Math.abs(bounds.getY()
                    - edgePosition.getY()) < epsilon) {
                return 1;
            }

            if (Math.abs(bounds.getY() + bounds.getHeight()
                    - edgePosition.getY()) < epsilon) {
                return 2;
            }

            if (Math.abs(bounds.getX()
                    - edgePosition.getX()) < epsilon) {
                return 8;
            }

            return 4;
        }
    }
}
