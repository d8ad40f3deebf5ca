/*
 * Moves the end segments of orthogonal edge paths so that, on each side of each node, the edges
 * leaving that side are spread over slots of the surrounding sight segments. After the wrapped
 * layouter runs, every edge gets an EdgeRouteState, long self-loops are split through a temporary
 * node, SightBuilder yields horizontal and vertical sights, and a crossing graph links each
 * horizontal sight to the sights listed as crossing it. Each edge's line segments are then mapped
 * to sights; an edge that cannot be mapped is marked done and skipped by placement. A placement
 * pass visits node sides from fullest to emptiest, builds a helper graph of slots and movable edge
 * ends, matches them under capacity checks and shifts matched ends. Finally the split self-loops
 * are joined back.
 */
package app.geom;

import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.BendList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.Segment;
import app.geom.Point2D2;
import app.geom.SegmentIterator;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelPath;
import app.graph.LabelSelection;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.util.queue.PriorityNodeList;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inherits getLayouter() from AbstractLabelLayouter; that wrapped layouter, when set, produces the
 * layout this class then adjusts.
 */
class OrthogonalRouter extends AbstractLabelLayouter {
    /**
     * Public values for setMode: SIDE_LEFT selects placeThirdPass, SIDE_TOP selects
     * placeSecondPass, and any other value, including NO_SIDES, selects placeFirstPass.
     */
    public static final byte NO_SIDES = 0;
    public static final byte SIDE_TOP = 4;
    public static final byte SIDE_LEFT = 2;

    /**
     * The graph of the current layoutGraph call; it is set only after the empty-graph check.
     */
    private LayoutGraph graph;

    /**
     * Maps each path line segment object to the sight it was assigned to; reassign and adjustEnds
     * move an assignment to a new segment key by storing null under the old one.
     */
    private SegmentTable segments;
    /**
     * Marks helper nodes of graph2 that are settled, that is, already paired with a partner.
     */
    private NodeIntMap nodeX;
    /**
     * Marks helper edges of graph2 that form the chosen slot-to-end pairing; placeNodeEdges moves
     * edges only along these.
     */
    private EdgeDoubleMap edgeKeep;
    /**
     * Holds the RouteInfo of each helper node of graph2.
     */
    private NodeIntMap routeInfo;
    /**
     * Helper graph for one node side at a time: placeNode fills it and the pass loops clear it
     * after each side.
     */
    private Digraph graph2;
    /**
     * Marks original edges that could not be mapped to sights; placement skips these edges.
     */
    private EdgeDoubleMap edgeDone;
    /**
     * Holds the EdgeRouteState of each original edge and of each half created by prepareEdges.
     */
    private EdgeDoubleMap edgeInfo;
    /**
     * Horizontal and vertical sights as returned by SightBuilder; buildRoutes turns them into
     * crossing-graph nodes.
     */
    private BendList sightsH;
    private BendList sightsV;
    /**
     * Maps a sight to a SightSides whose four lists hold neighbour nodes; matchingSegs and
     * growSegment read their first entries.
     */
    private Provider segInfo;
    /**
     * Maps a graph node to a SightSides whose four lists hold the sights on that node's top,
     * bottom, left and right.
     */
    private Provider nodeSights;
    /**
     * Maps a horizontal sight to the list of sights it crosses; buildRoutes reads it.
     */
    private Provider crossings;
    /**
     * Maps a sight to its node in the crossing graph built by buildRoutes; segProps is the reverse
     * map from node to sight.
     */
    private SightTable segNodes;
    private NodeIntMap segProps;
    /**
     * Holds the SideAssignment of each node handled by the current pass; it exists only while a
     * pass runs.
     */
    private NodeIntMap routeCandidates;
    /**
     * Capacity list of the side being placed, ascending by value; see addCapacity.
     */
    private BendList lineCaps;
    /**
     * Side codes: the corners arrays map side indices 0 to 3 to SIDE_A, SIDE_C, SIDE_E and SIDE_G,
     * which findSegment and placeNode read as top, bottom, left and right.
     */
    private static final byte SIDE_A = 1;
    private static final byte SIDE_B = 10;
    private static final byte SIDE_C = 2;
    private static final byte SIDE_D = 20;
    private static final byte SIDE_E = 8;
    private static final byte SIDE_F = 80;
    private static final byte SIDE_G = 4;
    private static final byte SIDE_H = 40;
    /**
     * Tolerance in one coordinate within which a line counts as vertical or horizontal.
     */
    private static final double MIN_SPACING = 0.01;

    /**
     * Enables the extra slots that growSegment adds beyond the edge entries of a sight.
     */
    boolean addS;
    /**
     * Enables a second round in each placement pass after the activation of each node's sights is
     * switched.
     */
    boolean tt;
    /**
     * Chooses grid-based slot positions and a grid setting for SightBuilder instead of spacing by
     * offset.
     */
    boolean spaced;
    /**
     * Grid origin for gridPoints; its x is used when the vertical argument is true, its y
     * otherwise.
     */
    Point2D2 origin;
    /**
     * In spaced mode, the gap growSegment keeps to foreign entries; initLayers also passes 5 *
     * spacing as the builder's grid.
     */
    int spacing;
    /**
     * Distance between neighbouring positions returned by gridPoints.
     */
    int gridStep;
    /**
     * Half the distance between neighbouring non-grid slots, which are placed 2 * offset apart,
     * and the spacing given to SightBuilder when not spaced.
     */
    double offset;
    /**
     * Placement mode set by setMode and compared with SIDE_LEFT and SIDE_TOP in layoutGraph.
     */
    byte mode;
    /**
     * Data provider key read in SIDE_TOP mode to select nodes; dataKeyB is read in SIDE_LEFT mode
     * to select edges.
     */
    Object dataKeyA = LabelLayouter.NODE_SELECTION_KEY;
    Object dataKeyB = LabelLayouter.EDGE_SELECTION_KEY;
    /**
     * Nodes inserted by prepareEdges: pendingEdges keeps their insertion order for mergeParallel
     * and pendingSet keeps it free of repeats.
     */
    Set pendingSet;
    List pendingEdges;

    /**
     * Runs the core layouter and then places the edge ends of the specified
     * graph along the free sight segments.
     */
    public void layoutGraph(LayoutGraph g) {
        // The provider required by the mode is checked before any work, so a missing registration
        // fails before the core layouter changes the graph.
        if (mode == SIDE_LEFT) {
            Object dp = dataKeyB;
            if (g.getDataProvider(dp) == null) {
                throw new IllegalStateException("No DataProvider " + dp + " registered with graph!");
            }
        } else if (mode == SIDE_TOP) {
            Object dp = dataKeyA;
            if (g.getDataProvider(dp) == null) {
                throw new IllegalStateException("No DataProvider " + dp + " registered with graph!");
            }
        }

        // The wrapped layouter runs first and everything below adjusts its result; without one,
        // the existing layout is adjusted.
        LabelLayouter coreLL = getLayouter();
        if (coreLL != null)
            coreLL.layoutGraph(g);

        // Checked after the core layout; an empty graph returns with all maps and sights left
        // unset.
        if (g.count() == 0)
            return;
        graph = g;
        edgeInfo = graph.createEdgeMap();

        // Every edge gets its own state before keepFlags reads it and before prepareEdges copies
        // it to split halves.
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            edgeInfo.set(ec.edge(), new EdgeRouteState(ec.edge()));
        }

        // Must run before prepareEdges, which copies the fixed flags of a self-loop to its new
        // half.
        keepFlags();

        // helper graph whose nodes are the slots and edge ends of one node side
        graph2 = new Digraph();
        // Maps keyed by the helper nodes and edges of graph2.
        routeInfo = graph2.createNodeMap();
        nodeX = graph2.createNodeMap();
        edgeKeep = graph2.createEdgeMap();
        segments = new SegmentTable();
        // Starts all false; assignEdge sets it for edges it cannot map.
        edgeDone = g.createEdgeMap();

        // split long self-loops into two edges
        prepareEdges(g);

        // Sights are built after the split, so the temporary nodes of prepareEdges take part in
        // them.
        initLayers();

        // Needs the sights and crossings from initLayers; assignDirections in turn needs this
        // crossing graph for nextSegment.
        buildRoutes();

        assignDirections();

        switch (mode) {
        case SIDE_LEFT:
            placeThirdPass();
            break;
        case SIDE_TOP:
            placeSecondPass();
            break;
        default:
            placeFirstPass();
            break;
        }

        // merge back the edges split by prepareEdges()
        mergeParallel();

        // free some memory
        g.disposeEdgeMap(edgeDone);
        // edgeDone and edgeInfo belong to the layout graph and are disposed on it; the other
        // fields are only dropped.
        g.disposeEdgeMap(edgeInfo);
        segNodes = null;
        nodeSights = null;
        segInfo = null;
        crossings = null;
        nodeSights = null;
        sightsV = null;
        sightsH = null;
        segProps = null;
    }

    /** Delegates to the core layouter; returns <code>true</code> if there is none. */
    public boolean accepts(LayoutGraph g) {
        LabelLayouter coreLL = getLayouter();
        return coreLL == null ? true : coreLL.accepts(g);
    }

    /** Selects the placement mode. */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Marks the ends that must not move: each end whose label selection is fixed and, on an edge
     * without bends, the other end of an edge with exactly one fixed end. In setFixed and
     * setLocked a first argument of true means the source end, matching its use with forSource.
     */
    private void keepFlags() {
        EdgeRouteState ei;

        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            ei = (EdgeRouteState) edgeInfo.get(edge);

            // ends with fixed constraints must be kept
            LabelSelection l1 = LabelSelection.forSource(graph, edge);
            LabelSelection l2 = LabelSelection.forTarget(graph, edge);
            if (l1 != null && l1.isFixed()) {
                ei.setFixed(true, true);
            }
            if (l2 != null && l2.isFixed()) {
                ei.setFixed(false, true);
            }

            // getPointList holds only bends, so size 0 is a single straight segment; adjustEnds
            // moves both end points of such an edge together, which is why a fixed end locks the
            // other one.
            boolean segmentEdge = graph.getPointList(edge).size() == 0;
            // on a single segment edge one fixed end locks the other one
            if (segmentEdge && ei.isFixed(true) && !ei.isFixed(false)) {
                ei.setLocked(false, true);
            } else if (segmentEdge && !ei.isFixed(true) && ei.isFixed(false)) {
                ei.setLocked(true, true);
            }
        }
    }

    /** Returns the side opposite to <code>side</code>. */
    byte oppositeSide(byte side) {
        // Maps SIDE_A to SIDE_G, SIDE_G to SIDE_C, SIDE_C to SIDE_E and SIDE_E to SIDE_A; any
        // other value throws.
        switch (side) {
        case SIDE_A:
            return SIDE_G;
        case SIDE_C:
            return SIDE_E;
        case SIDE_G:
            return SIDE_C;
        case SIDE_E:
            return SIDE_A;
        default:
            throw new IllegalArgumentException("" + side);
        }
    }

    /**
     * Builds the crossing graph: one node per sight whose min differs from its max, vertical
     * sights first, and an edge from each horizontal sight to each listed crossing sight that
     * already has a node and whose line meets it. segNodes and segProps map between sights and
     * nodes; nextSegment, oppositeSegs and trimSegment walk these edges in both directions.
     */
    private void buildRoutes() {
        Digraph graph1 = new Digraph();
        if (segProps != null)
            graph1.disposeNodeMap(segProps);
        segProps = graph1.createNodeMap();
        segNodes = new SightTable();
        int i = 0;
        for (Cursor2 iter = sightsV.cursor(); iter.ok(); iter.next(), i++) {
            SightSegment sight = (SightSegment) iter.current();
            // Sights with min equal to max get no node, so lookups in segNodes return null for
            // them.
            if (sight.getMin() == sight.getMax())
                continue;
            // segment becomes node of graph1
            Node2 node = graph1.createNode();
            segNodes.put(sight, node);
            segProps.set(node, sight);
        }

        i = 0;
        for (Cursor2 iter = sightsH.cursor(); iter.ok(); iter.next(), i++) {
            SightSegment sight = (SightSegment) iter.current();
            if (sight.getMin() == sight.getMax())
                continue;
            // segment becomes node of graph1
            Node2 node = graph1.createNode();
            segNodes.put(sight, node);
            segProps.set(node, sight);
            // link with the intersecting crossing segments
            for (Cursor2 iter2 = ((BendList) crossings.get(sight)).cursor(); iter2.ok(); iter2.next()) {
                SightSegment sight2 = (SightSegment) iter2.current();
                if (sight2.getMin() == sight2.getMax())
                    continue;
                // The crossing list is tested again with a line intersection, so a listed
                // crossing that does not meet this line gets no edge.
                if ((Node2) segNodes.get(sight2) != null && Line2D.linesIntersect(sight.start.x, sight.start.y,
                        sight.end.x, sight.end.y, sight2.start.x, sight2.start.y, sight2.end.x, sight2.end.y)) {
                    graph1.createEdge(node, (Node2) segNodes.get(sight2));
                }
            }
        }
    }

    /**
     * Builds the sights once per layoutGraph call; all later steps read sightsH, sightsV, segInfo,
     * nodeSights and crossings from here.
     */
    private void initLayers() {
        SightBuilder layouter = new SightBuilder(graph, new EdgeList());
        // In spaced mode the builder gets a grid of 5 * spacing, so spacing 4 gives 20; otherwise
        // it gets offset as its spacing.
        if (spaced) {
            layouter.setGrid(5 * spacing);
            layouter.setSpacing(0.5);
        } else {
            layouter.setSpacing(offset);
        }
        layouter.setMerge(true);
        layouter.setMode((byte) 8);
        layouter.build();

        sightsH = layouter.getHorizontalSights();
        sightsV = layouter.getVerticalSights();
        segInfo = layouter.getSegmentSides();
        nodeSights = layouter.getNodeSides();
        crossings = layouter.getCrossings();
    }

    /**
     * Applies a boolean option by key: "TT" sets tt and "addS" sets addS. Returns true only when
     * the key matches and the value is a Boolean; an unknown key or a non-Boolean value changes
     * nothing and returns false.
     */
    boolean setOption(String key, Object value) {
        boolean result = false;
        if (key.equals("TT")) {
            if (!(value instanceof Boolean))
                return result;
            tt = ((Boolean) value).booleanValue();
            result = true;
        }
        if (key.equals("addS")) {
            if (!(value instanceof Boolean))
                return result;
            addS = ((Boolean) value).booleanValue();
            result = true;
        }
        return result;
    }

    /**
     * Runs through all edges and assigns them to sight segments.
     */
    void assignDirections() {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            final Edge edge = ec.edge();
            if (edgeDone.getBool(edge))
                continue;
            assignEdge(edge);
        }
    }

    /**
     * Assigns the line segments of the specified edge to sight segments if
     * possible.
     */
    private void assignEdge(Edge edge) {
        // Only the source node is tested, because the walk starts at the first line segment of the
        // path.
        Node2 node = edge.source();
        Point2D2 pStart;
        Point2D2 pEnd;

        EdgeRouteState edgeDirections = (EdgeRouteState) edgeInfo.get(edge);
        // Creates a state on demand for an edge that has none yet.
        if (edgeDirections == null) {
            edgeDirections = new EdgeRouteState(edge);
            edgeInfo.set(edge, edgeDirections);
        }

        SegmentIterator line = graph.getPath(edge).lineSegments();

        // The first line segment must lie on a sight at the source node; each later one must lie
        // on a sight crossing the previous one.
        Segment firstMessage = line.segment();
        pStart = firstMessage.start();
        pEnd = firstMessage.end();

        // a first segment inside the node cannot be assigned
        if (graph.getBox(node).contains(pStart) && graph.getBox(node).contains(pEnd)) {
            // Marking done keeps every placement pass and SideAssignment.collect away from this
            // edge.
            edgeDone.setBool(edge, true);
            return;
        }

        SightSegment seg = findSegment(edge, pStart, pEnd, node);
        if (seg == null) {
            edgeDone.setBool(edge, true);
            return;
        }

        // An entry stores the fixed coordinate, x on a vertical sight and y on a horizontal one,
        // and the range the segment covers along the sight.
        if (seg.isVertical()) {
            seg.addEdge(edge, pStart.x, pStart.y, pEnd.y);
        } else {
            seg.addEdge(edge, pStart.y, pStart.x, pEnd.x);
        }

        // The segment object itself is the key, so reassign and adjustEnds must remap exactly the
        // objects this state holds.
        segments.put(firstMessage, seg);
        edgeDirections.addSegment(firstMessage);

        // If a later segment finds no sight the edge is marked done, and the entries already added
        // to earlier sights stay in place.
        for (line.next(); line.ok(); line.next()) {
            firstMessage = line.segment();
            pStart = firstMessage.start();
            pEnd = firstMessage.end();
            SightSegment seg2 = nextSegment(edge, pStart, pEnd, seg);

            if (seg2 == null) {
                edgeDone.setBool(edge, true);
                return;
            }

            if (seg2.isVertical()) {
                seg2.addEdge(edge, pStart.x, pStart.y, pEnd.y);
            } else {
                seg2.addEdge(edge, pStart.y, pStart.x, pEnd.x);
            }

            segments.put(firstMessage, seg2);
            edgeDirections.addSegment(firstMessage);
            seg = seg2;
        }
    }

    /**
     * Returns the sight at the source node that holds the segment's start: sideOf picks top,
     * bottom, left or right, and the tested position is the start's x on top and bottom and its y
     * on left and right. Returns null for a segment that is not axis-parallel or when no sight of
     * that side contains the position.
     */
    private SightSegment findSegment(Edge edge, Point2D2 pStart, Point2D2 pEnd, Node2 node) {
        final byte[] corners = { SIDE_A, SIDE_C, SIDE_E, SIDE_G };
        SightSegment seg = null;
        SightSides newSeg = (SightSides) nodeSights.get(node);
        int side = sideOf(node, pStart, pEnd);
        if (side == -9)
            return null;
        BendList segs = null;
        double p = 0;
        switch (corners[side]) {
        case SIDE_A:
            segs = newSeg.top;
            p = pStart.x;
            break;
        case SIDE_C:
            segs = newSeg.bottom;
            p = pStart.x;
            break;
        case SIDE_G:
            segs = newSeg.right;
            p = pStart.y;
            break;
        case SIDE_E:
            segs = newSeg.left;
            p = pStart.y;
            break;
        }

        // take the first segment that contains the position
        boolean found = false;
        // Ranges are half-open: with sights [0, 10) and [10, 20), position 10 selects the second
        // and 20 selects neither.
        for (Cursor2 iter = segs.cursor(); iter.ok() && !found; iter.next()) {
            SightSegment candidate = (SightSegment) iter.current();
            if (p >= candidate.getMin() && p < candidate.getMax()) {
                found = true;
                seg = candidate;
            }
        }
        return seg;
    }

    /**
     * Searches the crossing-graph neighbours of seg0 for the next sight, testing the start of the
     * segment: its y when seg0 is vertical, its x otherwise. The first neighbour whose [min, max)
     * holds that value wins, and null means none does; seg0 must have a node in segNodes.
     */
    private SightSegment nextSegment(Edge edge, Point2D2 pStart, Point2D2 pEnd, SightSegment seg0) {
        SightSegment seg = null;

        Node2 node = (Node2) segNodes.get(seg0);

        double p = seg0.isVertical() ? pStart.y : pStart.x;

        // search the crossing segments for the one containing the position
        boolean found = false;
        for (EdgeCursor iter = node.edges(); iter.ok() && !found; iter.next()) {
            SightSegment candidate = (SightSegment) segProps.get(iter.edge().opposite(node));
            if (p >= candidate.getMin() && p < candidate.getMax()) {
                found = true;
                seg = candidate;
            }
        }
        return seg;
    }

    /**
     * Classifies a segment leaving a node: 0 or 1 for a vertical one whose end y is at most, or
     * greater than, the node's centre y, 2 or 3 for a horizontal one compared with the centre x,
     * and -9 otherwise. For example, with centre y 30, a segment from (50, 0) to (50.005, -20) is
     * vertical within 0.01 and ends at -20, which gives 0.
     */
    private int sideOf(Node2 node, Point2D2 pStart, Point2D2 pEnd) {
        int side;
        if (Math.abs(pStart.x - pEnd.x) < MIN_SPACING) {
            // vertical line
            double yn = graph.getY(node) + graph.getHeight(node) / 2.0;
            side = pEnd.y <= yn ? 0 : 1;
        } else if (Math.abs(pStart.y - pEnd.y) < MIN_SPACING) {
            // horizontal line
            double xn = graph.getX(node) + graph.getWidth(node) / 2.0;
            side = pEnd.x <= xn ? 2 : 3;
        } else
            side = -9;
        return side;
    }

    /**
     * Places the ends on every node side, each step taking the queued node whose current side
     * holds the most edges. A node stays queued while its next side still has edges; computeOrder
     * sorts sides from fullest to emptiest, so the first empty side means all later ones are
     * empty.
     */
    void placeFirstPass() {
        PriorityNodeList candidates = new PriorityNodeList(graph);
        routeCandidates = graph.createNodeMap();

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            SideAssignment sideInfo = new SideAssignment(n, null);
            routeCandidates.set(n, sideInfo);
            // Priorities are negated counts, so peekMin yields the node with the most edges on its
            // current side: a node with 4 gets -4 and comes before one with 2.
            int freeSides = sideInfo.currentEdges().size();
            if (freeSides > 0)
                candidates.add(n, -freeSides);
        }

        // place the node with the most edges on its current side first
        while (!candidates.isEmpty()) {
            Node2 n = candidates.peekMin();
            SideAssignment sideInfo = (SideAssignment) routeCandidates.get(n);
            placeNode(n, sideInfo.currentEdges());
            // graph2 holds the helper nodes of one side only, so it is cleared before the next
            // side is built.
            graph2.clear();
            if (sideInfo.advance()) {
                int freeSides = sideInfo.currentEdges().size();
                if (freeSides > 0) {
                    candidates.changePriority(n, -freeSides);
                    continue;
                }
            }
            candidates.removeMin();
        }

        // The second round sets top and left sights inactive and bottom and right ones active,
        // then restarts every node from its fullest side.
        if (tt) {
            // reset the activation of all sights and run once more
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node2 n2 = nc.node();
                SightSides segProp = (SightSides) nodeSights.get(n2);
                for (Cursor2 iter1 = segProp.top.cursor(); iter1.ok(); iter1.next()) {
                    ((SightSegment) iter1.current()).setActive(false);
                }
                for (Cursor2 iter2 = segProp.bottom.cursor(); iter2.ok(); iter2.next()) {
                    ((SightSegment) iter2.current()).setActive(true);
                }
                for (Cursor2 iter3 = segProp.left.cursor(); iter3.ok(); iter3.next()) {
                    ((SightSegment) iter3.current()).setActive(false);
                }
                for (Cursor2 iter4 = segProp.right.cursor(); iter4.ok(); iter4.next()) {
                    ((SightSegment) iter4.current()).setActive(true);
                }
                SideAssignment sideInfo2 = (SideAssignment) routeCandidates.get(n2);
                sideInfo2.reset();
                int freeSides2 = sideInfo2.currentEdges().size();
                if (freeSides2 > 0)
                    candidates.add(n2, -freeSides2);
            }
            while (!candidates.isEmpty()) {
                Node2 n = candidates.peekMin();
                SideAssignment sideInfo = (SideAssignment) routeCandidates.get(n);
                placeNode(n, sideInfo.currentEdges());
                graph2.clear();
                if (sideInfo.advance()) {
                    int freeSides = sideInfo.currentEdges().size();
                    if (freeSides > 0) {
                        candidates.changePriority(n, -freeSides);
                        continue;
                    }
                }
                candidates.removeMin();
            }
        }

        // routeCandidates is disposed here, so placeNode can only run inside a pass.
        graph.disposeNodeMap(routeCandidates);
        candidates.dispose();
    }

    /**
     * Splits each self-loop whose path list has at least 5 points at the point that is first after
     * two pop() calls. A 1 x 1 node is centred there, a new edge from the loop's node to it takes
     * the two popped points and that point, and the loop is re-sourced to the new node with the
     * remaining points. The new edge copies the loop's fixed flags, and the node is recorded for
     * mergeParallel.
     */
    void prepareEdges(LayoutGraph g) {
        pendingSet = new HashSet();
        pendingEdges = new ArrayList();
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e.isSelfLoop()) {
                BendList bends = g.getPathList(e);
                // Path lists include both end points, so a loop with fewer than 5 points is left
                // as it is.
                if (bends.size() < 5)
                    continue;
                BendList turned = new BendList();
                turned.add(bends.pop());
                turned.add(bends.pop());
                turned.add(bends.first());
                Node2 n = g.createNode();
                g.setSize(n, 1.0, 1.0);
                g.setCenter(n, (Point2D2) bends.first());
                Edge h = g.createEdge(e.source(), n);
                EdgeRouteState twinInfo = new EdgeRouteState(h);
                EdgeRouteState edgeInfo2 = (EdgeRouteState) edgeInfo.get(e);
                if (edgeInfo2.isFixed(true))
                    twinInfo.setFixed(true, true);
                if (edgeInfo2.isFixed(false))
                    twinInfo.setFixed(false, true);
                edgeInfo.set(h, twinInfo);
                g.setPath(h, turned);
                g.changeEdge(e, n, e.target());
                g.setPath(e, bends);
                if (pendingSet.add(n))
                    pendingEdges.add(n);
            }
        }
    }

    /**
     * Undoes prepareEdges for each recorded node: the half entering the node and the half leaving
     * it are joined into one path, the leaving half is reattached to the entering half's source,
     * and the node is removed. Both path lists are read before any edge or node is removed.
     */
    void mergeParallel() {
        for (Object element : pendingEdges) {
            Node2 n = (Node2) element;
            Edge e1 = n.firstOutEdge(), e2 = n.firstInEdge();
            BendList b1 = graph.getPathList(e1), b2 = graph.getPathList(e2);
            // Drops the entering half's last point so the joined path holds the point at the
            // temporary node only once.
            b2.popLast();
            b2.append(b1);
            graph.removeEdge(e2);
            graph.changeEdge(e1, e2.source(), e1.target());
            graph.removeNode(n);
            graph.setPath(e1, b2);
        }
        pendingSet = null;
        pendingEdges = null;
    }

    /**
     * Same two-round placement as placeFirstPass, limited to nodes whose dataKeyA provider value
     * is true; other nodes get no SideAssignment and keep their ends.
     */
    void placeSecondPass() {
        PriorityNodeList candidates = new PriorityNodeList(graph);
        routeCandidates = graph.createNodeMap();
        // layoutGraph has already checked that this provider exists when the mode is SIDE_TOP.
        Provider priorityHandler = graph.getDataProvider(dataKeyA);

        // only the selected nodes are placed
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            boolean priority = priorityHandler.getBool(n);
            if (priority) {
                SideAssignment sideInfo = new SideAssignment(n, null);
                routeCandidates.set(n, sideInfo);
                int freeSides = sideInfo.currentEdges().size();
                if (freeSides > 0)
                    candidates.add(n, -freeSides);
            }
        }

        while (!candidates.isEmpty()) {
            Node2 n = candidates.peekMin();
            SideAssignment sideInfo = (SideAssignment) routeCandidates.get(n);
            placeNode(n, sideInfo.currentEdges());
            graph2.clear();
            if (sideInfo.advance()) {
                int freeSides = sideInfo.currentEdges().size();
                if (freeSides > 0) {
                    candidates.changePriority(n, -freeSides);
                    continue;
                }
            }
            candidates.removeMin();
        }

        if (tt) {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node2 n2 = nc.node();
                boolean priority = priorityHandler.getBool(n2);
                if (priority) {
                    SightSides segProp = (SightSides) nodeSights.get(n2);
                    for (Cursor2 iter1 = segProp.top.cursor(); iter1.ok(); iter1.next()) {
                        ((SightSegment) iter1.current()).setActive(false);
                    }
                    for (Cursor2 iter2 = segProp.bottom.cursor(); iter2.ok(); iter2.next()) {
                        ((SightSegment) iter2.current()).setActive(true);
                    }
                    for (Cursor2 iter3 = segProp.left.cursor(); iter3.ok(); iter3.next()) {
                        ((SightSegment) iter3.current()).setActive(false);
                    }
                    for (Cursor2 iter4 = segProp.right.cursor(); iter4.ok(); iter4.next()) {
                        ((SightSegment) iter4.current()).setActive(true);
                    }
                    SideAssignment sideInfo2 = (SideAssignment) routeCandidates.get(n2);
                    sideInfo2.reset();
                    int freeSides2 = sideInfo2.currentEdges().size();
                    if (freeSides2 > 0)
                        candidates.add(n2, -freeSides2);
                }
            }
            while (!candidates.isEmpty()) {
                Node2 n = candidates.peekMin();
                SideAssignment sideInfo = (SideAssignment) routeCandidates.get(n);
                placeNode(n, sideInfo.currentEdges());
                graph2.clear();
                if (sideInfo.advance()) {
                    int freeSides = sideInfo.currentEdges().size();
                    if (freeSides > 0) {
                        candidates.changePriority(n, -freeSides);
                        continue;
                    }
                }
                candidates.removeMin();
            }
        }

        graph.disposeNodeMap(routeCandidates);
        candidates.dispose();
    }

    /**
     * Places only nodes with an edge that is selected by the dataKeyB provider and not marked
     * done. Their SideAssignment keeps only the sides holding such an edge, but those sides keep
     * their unselected edges too.
     */
    void placeThirdPass() {
        NodeList2 selected = new NodeList2();
        Provider portConstraintHandler = graph.getDataProvider(dataKeyB);
        NodeIntMap visited = graph.createNodeMap();

        // collect the nodes with at least one selected, unassigned edge
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                boolean kept = edgeDone.getBool(e);
                // visited lets each node enter the list once, and the break ends the scan at its
                // first qualifying edge.
                if (!kept && portConstraintHandler.getBool(e) && !visited.getBool(n)) {
                    selected.add(n);
                    visited.setBool(n, true);
                    break;
                }
            }
        }

        graph.disposeNodeMap(visited);

        PriorityNodeList candidates = new PriorityNodeList(graph);
        routeCandidates = graph.createNodeMap();

        for (NodeCursor nc = selected.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            SideAssignment sideInfo = new SideAssignment(n, portConstraintHandler);
            routeCandidates.set(n, sideInfo);
            int freeSides = sideInfo.currentEdges().size();
            if (freeSides > 0)
                candidates.add(n, -freeSides);
        }

        while (!candidates.isEmpty()) {
            Node2 n = candidates.peekMin();
            SideAssignment sideInfo = (SideAssignment) routeCandidates.get(n);
            placeNode(n, sideInfo.currentEdges());
            graph2.clear();
            if (sideInfo.advance()) {
                int freeSides = sideInfo.currentEdges().size();
                if (freeSides > 0) {
                    candidates.changePriority(n, -freeSides);
                    continue;
                }
            }
            candidates.removeMin();
        }

        // The second round revisits only the nodes selected above.
        if (tt) {
            for (NodeCursor nc = selected.nodes(); nc.ok(); nc.next()) {
                Node2 n2 = nc.node();
                SightSides segProp = (SightSides) nodeSights.get(n2);
                for (Cursor2 iter1 = segProp.top.cursor(); iter1.ok(); iter1.next()) {
                    ((SightSegment) iter1.current()).setActive(false);
                }
                for (Cursor2 iter2 = segProp.bottom.cursor(); iter2.ok(); iter2.next()) {
                    ((SightSegment) iter2.current()).setActive(true);
                }
                for (Cursor2 iter3 = segProp.left.cursor(); iter3.ok(); iter3.next()) {
                    ((SightSegment) iter3.current()).setActive(false);
                }
                for (Cursor2 iter4 = segProp.right.cursor(); iter4.ok(); iter4.next()) {
                    ((SightSegment) iter4.current()).setActive(true);
                }
                SideAssignment sideInfo2 = (SideAssignment) routeCandidates.get(n2);
                sideInfo2.reset();
                int freeSides2 = sideInfo2.currentEdges().size();
                if (freeSides2 > 0)
                    candidates.add(n2, -freeSides2);
            }
            while (!candidates.isEmpty()) {
                Node2 n = candidates.peekMin();
                SideAssignment sideInfo = (SideAssignment) routeCandidates.get(n);
                placeNode(n, sideInfo.currentEdges());
                graph2.clear();
                if (sideInfo.advance()) {
                    int freeSides = sideInfo.currentEdges().size();
                    if (freeSides > 0) {
                        candidates.changePriority(n, -freeSides);
                        continue;
                    }
                }
                candidates.removeMin();
            }
        }

        graph.disposeNodeMap(routeCandidates);
        candidates.dispose();
    }

    /**
     * Builds the helper graph for the current side of a node and hands it to placeNodeEdges: first
     * one chained node per slot on the side's sights, then one chained node per movable edge end,
     * then links from each end to the slots it may use. A side with fewer than 2 edges is left
     * unchanged.
     */
    private void placeNode(Node2 node, EdgeList lalist) {
        if (lalist.size() < 2)
            return;

        lalist.sort(new EdgeComparator(graph, node));

        SideAssignment sideInfo = (SideAssignment) routeCandidates.get(node);

        final byte[] corners = { SIDE_A, SIDE_C, SIDE_E, SIDE_G };

        // determine the sight segments of the current side
        SightSides dseg = (SightSides) nodeSights.get(node);
        BendList segs = null;
        boolean vertical = false;
        // Index 0 to 3 picks top, bottom, left or right; vertical is true only for bottom and
        // right and selects which side of a sight getSlots, findEntry and growSegment work on.
        switch (corners[sideInfo.currentSide()]) {
        case SIDE_A:
            segs = dseg.top;
            vertical = false;
            break;
        case SIDE_C:
            segs = dseg.bottom;
            vertical = true;
            break;
        case SIDE_G:
            segs = dseg.right;
            vertical = true;
            break;
        case SIDE_E:
            segs = dseg.left;
            vertical = false;
            break;
        }
        // Sights are ordered by PositionComparator around the node centre, which fixes the order
        // of the slot chain.
        segs.sort(new PositionComparator(graph.getCenter(node)));

        // Slots and blockers are rebuilt for this side before any helper node is made.
        setupSegments(segs, vertical);

        SightTable firstEnds = new SightTable();

        // one linked helper node for every free slot
        RouteInfo tail = null;
        // All slots of all sights form one chain through RouteInfo.setNext, in sight order and
        // then slot order; SegmentTracker walks this chain.
        for (Cursor2 iter = segs.cursor(); iter.ok(); iter.next()) {
            SightSegment newSeg = (SightSegment) iter.current();

            BendList list2 = newSeg.getSlots(vertical);
            if (list2 == null)
                continue;
            for (Cursor2 iter2 = list2.cursor(); iter2.ok(); iter2.next()) {
                SightSegment.Slot os = (SightSegment.Slot) iter2.current();
                Node2 newEnd = graph2.createNode();
                // attach and attachShort link to the slot through os.node and only while that node
                // belongs to graph2.
                os.node = newEnd;
                if (tail != null)
                    tail.setNext(newEnd);
                RouteInfo info = new RouteInfo();
                info.real = true;
                // A slot node carries its sight and position as an EdgeOffset and its width as
                // value.
                info.setEdge(new EdgeOffset(newSeg, os.position));
                info.setValue(os.width);
                routeInfo.set(newEnd, info);
                if (tail == null)
                    firstEnds.put(newSeg, newEnd);
                tail = info;
            }
        }

        // one linked helper node for every movable edge end
        tail = null;
        for (EdgeCursor ec = lalist.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            boolean inc = e.source() == node;

            EdgeRouteState dir = (EdgeRouteState) edgeInfo.get(e);
            // Fixed, locked, finished and done ends get no helper node, so this side never moves
            // them.
            if (dir.isFixed(inc) || dir.isLocked(inc) || dir.isFinished() || edgeDone.getBool(e))
                continue;

            Node2 newEnd = graph2.createNode();
            dir.setEnding(newEnd);
            if (tail != null)
                tail.setNext(newEnd);
            RouteInfo info = new RouteInfo();
            tail = info;
            info.real = false;
            info.setEdge(e);
            routeInfo.set(newEnd, info);

            // the line segment of the edge at this node
            Cursor2 iter2 = dir.segments();
            if (inc)
                iter2.toFirst();
            else
                iter2.toLast();

            // donorSeg is the sight that this end segment was mapped to in assignEdge.
            Segment newPoint = (Segment) iter2.current();
            SightSegment donorSeg = (SightSegment) segments.get(newPoint);
            // The demand is the length the end segment covers, with its low end replaced by the
            // sight's low when the flag is true and its high end by the sight's high otherwise.
            // For example, a vertical end segment from y 40 to 100 on a sight with low 30 and the
            // flag true gives 100 - 30 = 70.
            double dist = vertical ? donorSeg.getLow() : donorSeg.getHigh();

            double low;
            double high;
            double posWide;

            if (donorSeg.isVertical()) {
                low = Math.min(newPoint.start().y, newPoint.end().y);
                high = Math.max(newPoint.start().y, newPoint.end().y);
                posWide = newPoint.start().x;
            } else {
                low = Math.min(newPoint.start().x, newPoint.end().x);
                high = Math.max(newPoint.start().x, newPoint.end().x);
                posWide = newPoint.start().y;
            }
            if (vertical)
                low = dist;
            else
                high = dist;

            // A single-segment edge demands the sight's full width instead.
            if (iter2.size() == 1) {
                info.value = donorSeg.getWidth();
            } else
                info.value = high - low;
            // Links the end to slots of its own sight: the slot at its current position in any
            // case, and any other slot at least as wide as the demand.
            attach(newEnd, donorSeg, info.value, vertical, posWide);
        }

        // link the edge ends with the slots of the matching segments
        for (NodeCursor iter = graph2.nodes(); iter.ok(); iter.next()) {
            Node2 newEnd = iter.node();
            RouteInfo source = (RouteInfo) routeInfo.get(newEnd);
            if (!source.real) {
                Edge e = (Edge) source.getEdge();
                BendList list2;
                // A path of 2 points is one straight segment and may move to sights of equal width
                // between the same neighbours; longer paths may move to sights crossing the sight
                // of their second segment.
                if (graph.getPathList(e).size() == 2) {
                    list2 = matchingSegs(node, e, segs);
                } else
                    list2 = oppositeSegs(node, e, segs);

                for (Cursor2 iter2 = list2.cursor(); iter2.ok(); iter2.next()) {
                    SightSegment tmp1 = (SightSegment) iter2.current();
                    attachShort(newEnd, tmp1, source.value, vertical);
                }
            }
        }

        if (!graph2.isEmpty())
            placeNodeEdges(node, lalist, vertical);
    }

    /**
     * Pairs each movable end with at most one slot and then moves the ends. Helper nodes are read
     * in creation order, slots before ends; lineCaps counts, per demand value, the ends still
     * needing a slot and the open slots wide enough for them. Slots whose neighbour end has no
     * other choice are settled first; the remaining ends, in chain order, take a slot that passes
     * checkCapacity and SegmentTracker.
     */
    private void placeNodeEdges(Node2 node, EdgeList destEdges, boolean isBottomCloseLeft) {
        lineCaps = new BendList();

        NodeCursor nc = graph2.nodes();
        // The first helper node must be a slot, otherwise nothing is moved; its offset is the
        // starting value of ldem.
        RouteInfo rInfo = (RouteInfo) routeInfo.get(nc.node());

        if (!rInfo.real)
            return;
        double testPos = ((EdgeOffset) rInfo.getEdge()).offset;

        // the slot ends come first, the edge ends are registered as demand
        while (nc.ok() && ((RouteInfo) routeInfo.get(nc.current())).real)
            nc.next();
        // Each end adds its demand as a closed count; ends with equal demand share one entry.
        for (; nc.ok(); nc.next()) {
            rInfo = (RouteInfo) routeInfo.get(nc.node());
            addCapacity(lineCaps, rInfo.value);
        }
        nc.toFirst();

        // slots that reach an edge end of degree one are settled directly
        boolean stop = false;
        while (nc.ok() && !stop) {
            Node2 srcDest = nc.node();
            rInfo = (RouteInfo) routeInfo.get(srcDest);
            if (rInfo.real) {
                // Each slot raises opened at every demand value not above its width.
                openCapacity(lineCaps, rInfo.value);
                boolean end = false;
                for (EdgeCursor dec = srcDest.edges(); dec.ok() && !end; dec.next()) {
                    Edge ec = dec.edge();
                    Node2 srcDest2 = ec.opposite(srcDest);
                    // An end linked only to this slot has no other choice, so this pair is settled
                    // first and booked in lineCaps.
                    if (srcDest2.degree() == 1) {
                        RouteInfo rInfo2 = (RouteInfo) routeInfo.get(srcDest2);
                        releaseCapacity(lineCaps, rInfo.value, rInfo2.value);
                        edgeKeep.setBool(ec, true);
                        nodeX.setBool(srcDest2, true);
                        end = true;
                    }
                }
                if (end) {
                    // Once paired, the slot drops all its other links, so no other end can take
                    // it.
                    for (EdgeCursor dec = srcDest.edges(); dec.ok(); dec.next()) {
                        Edge ec = dec.edge();
                        boolean kept = edgeKeep.getBool(ec);
                        if (!kept) {
                            graph2.removeEdge(ec);
                        }
                    }
                    nodeX.setBool(srcDest, true);
                }
                nc.next();
            } else {
                stop = true;
            }
        }

        // match each remaining end with a feasible partner
        double ldem = testPos;
        NodeList2 edgeStack = new NodeList2();
        for (; nc.ok(); nc.next()) {
            Node2 srcDest = nc.node();
            RouteInfo srcInfo = (RouteInfo) routeInfo.get(srcDest);
            Node2 srcDest3 = null;
            RouteInfo reqInfo = null;
            if (!nodeX.getBool(srcDest)) {
                EdgeList candidates = new EdgeList();
                EdgeList sorted = new EdgeList(srcDest.edges());
                // EndingComparator fixes the order in which an end's slots are tried; candidates
                // collects those that keep checkCapacity true.
                sorted.sort(new EndingComparator(srcDest, routeInfo));
                boolean fits = false;
                boolean passed = false;
                SegmentTracker tracker = new SegmentTracker();
                tracker.fill(srcDest);
                for (EdgeCursor ec = sorted.edges(); ec.ok() && !passed; ec.next()) {
                    Edge e = ec.edge();
                    srcDest3 = e.opposite(srcDest);
                    reqInfo = (RouteInfo) routeInfo.get(srcDest3);
                    double pos = ((EdgeOffset) reqInfo.getEdge()).offset;
                    if (!nodeX.getBool(srcDest) && checkCapacity(lineCaps, reqInfo.value, srcInfo.value)) {
                        candidates.add(e);
                    }
                    passed = pos >= ldem;
                    if (passed && candidates.isEmpty())
                        passed = false;
                }
                Edge chosen = null;
                // Candidates are tried from the last collected one backwards; SegmentTracker
                // accepts a slot only if the unsettled slots after it in the chain can still cover
                // the unsettled ends after this end.
                while (!candidates.isEmpty() && !fits) {
                    chosen = (Edge) candidates.popLast();
                    srcDest3 = chosen.opposite(srcDest);
                    fits = tracker.release(srcDest3);
                    reqInfo = (RouteInfo) routeInfo.get(srcDest3);
                    ldem = Math.max(ldem, ((EdgeOffset) reqInfo.getEdge()).offset);
                }
                // Returning here leaves every end of this side in place, because the move loop
                // below has not run.
                if (chosen == null || !fits)
                    return;
                releaseCapacity(lineCaps, reqInfo.value, srcInfo.value);
                edgeKeep.setBool(chosen, true);
                nodeX.setBool(srcDest, true);
                nodeX.setBool(srcDest3, true);

                // keep only the chosen edge at the partner
                for (EdgeCursor dec = srcDest3.edges(); dec.ok(); dec.next()) {
                    Edge e2 = dec.edge();
                    if (e2 != chosen) {
                        Node2 n = e2.opposite(srcDest3);
                        graph2.removeEdge(e2);
                        // An end left with a single link has no choice, so propagate settles it
                        // and pushes ends forced by that in turn.
                        if (!nodeX.getBool(n) && n.degree() == 1) {
                            edgeStack.add(n);
                            propagate(edgeStack);
                        }
                    }
                }
            } else {
                // A settled end keeps its chosen link, and that slot's offset raises ldem so later
                // ends look at or past it.
                srcDest3 = srcDest.edges().edge().opposite(srcDest);
                reqInfo = (RouteInfo) routeInfo.get(srcDest3);
                ldem = Math.max(ldem, ((EdgeOffset) reqInfo.getEdge()).offset);
            }
        }
        nc.toFirst();

        // move the edges to the slots they were matched with
        for (; nc.ok(); nc.next()) {
            Node2 slotEnd = nc.node();
            RouteInfo slotInfo = (RouteInfo) routeInfo.get(slotEnd);
            if (slotInfo.real) {
                SightSegment target = ((EdgeOffset) slotInfo.getEdge()).segment;
                double pos = ((EdgeOffset) slotInfo.getEdge()).offset;
                Edge keptEdge = null;
                boolean found = false;
                for (EdgeCursor ec = slotEnd.edges(); ec.ok() && !found; ec.next()) {
                    if (edgeKeep.getBool(ec.edge())) {
                        keptEdge = ec.edge();
                        found = true;
                    }
                }
                if (found) {
                    Node2 edgeEnd = keptEdge.opposite(slotEnd);
                    Edge e = (Edge) ((RouteInfo) routeInfo.get(edgeEnd)).getEdge();
                    EdgeRouteState edgeData = (EdgeRouteState) edgeInfo.get(e);
                    Cursor2 psegIt = edgeData.segments();
                    // outgoing picks the end segment at this node: the first one when the node is
                    // the source, the last one when it is the target.
                    boolean outgoing = node == e.source();
                    if (outgoing)
                        psegIt.toFirst();
                    else
                        psegIt.toLast();
                    SightSegment useg = (SightSegment) segments.get(psegIt.current());
                    SightSegment.Entry delSeg = useg.findEntry(e, isBottomCloseLeft);
                    // On another sight the entry is removed and added to the target at the slot
                    // position with the same covered range; on the same sight only its position
                    // changes, and an entry already at that position is left as it is.
                    if (target != useg && delSeg != null) {
                        useg.removeEntry(delSeg);
                        target.addEdge(e, pos, delSeg.from, delSeg.to);
                        adjustEnds(e, outgoing, pos, target);
                    } else if (delSeg != null && pos != delSeg.position) {
                        target.moveEntry(delSeg, pos);
                        adjustEnds(e, outgoing, pos, null);
                    }
                    // A single-segment edge is marked finished, so later sides and rounds skip it;
                    // otherwise the segment keys are remapped to the current path and the entry of
                    // the segment next to the moved end gets that segment's current end points.
                    if (psegIt.size() == 1) {
                        edgeData.setFinished(true);
                    } else {
                        reassign(e);
                        Cursor2 dirIt = edgeData.segments();
                        if (outgoing) {
                            dirIt.toFirst();
                            dirIt.next();
                        } else {
                            dirIt.toLast();
                            dirIt.prev();
                        }
                        Segment fseg = (Segment) dirIt.current();
                        SightSegment tseg = (SightSegment) segments.get(fseg);
                        tseg.updateEntry(tseg.entryOf(e), fseg.start(), fseg.end());
                    }
                }
            }
        }
    }

    /**
     * Moves each sight assignment of the edge from the stored segment to the path's current
     * segment at the same index, clearing the old key, then stores the new list. The stored list
     * drives the loop, and the path's segments are consumed in step with it.
     */
    private void reassign(Edge e) {
        EdgeRouteState edgeInfo2 = (EdgeRouteState) edgeInfo.get(e);
        SegmentIterator pLine = graph.getPath(e).lineSegments();
        Cursor2 dirIt = edgeInfo2.segments();
        BendList newLine = new BendList();
        // move the segment assignments to the current line segments
        while (dirIt.ok()) {
            Segment oldF = (Segment) dirIt.current();
            Segment newF = pLine.current();
            SightSegment basSeg = (SightSegment) segments.get(oldF);
            segments.put(oldF, null);
            segments.put(newF, basSeg);
            newLine.add(newF);
            dirIt.next();
            pLine.next();
        }
        edgeInfo2.setSegments(newLine);
    }

    /**
     * Slides an edge's end segment, at the source when srcInfo is true and at the target
     * otherwise, to coordinate fse: x on a vertical sight, y on a horizontal one. The end point
     * and the neighbouring bend move, or both end points when there is no bend, keeping the
     * segment axis-parallel. For example, source (20, 0) with first bend (20, 50) and fse 35
     * becomes (35, 0) to (35, 50). The new segment maps to sseg, or to the old sight when sseg is
     * null.
     */
    private void adjustEnds(Edge edge, boolean srcInfo, double fse, SightSegment sseg) {
        EdgeRouteState edgeInfo2 = (EdgeRouteState) edgeInfo.get(edge);
        Cursor2 wit = edgeInfo2.segments();
        if (srcInfo)
            wit.toFirst();
        else
            wit.toLast();
        Segment fseg = (Segment) wit.current();
        SightSegment sourceSeg = (SightSegment) segments.get(fseg);

        LabelPath pLine = graph.getEdgeLayout(edge);
        Point2D2 lline;
        Point2D2 rline;
        if (srcInfo) {
            if (sourceSeg.isVertical()) {
                lline = new Point2D2(fse, graph.getSourcePointAbs(edge).y);
                graph.setSourcePointAbs(edge, lline);
                if (pLine.pointCount() > 0) {
                    rline = new Point2D2(fse, pLine.getPoint(0).y);
                    pLine.setPoint(0, rline.x, rline.y);
                } else {
                    rline = new Point2D2(fse, graph.getTargetPointAbs(edge).y);
                    graph.setTargetPointAbs(edge, rline);
                }
            } else {
                lline = new Point2D2(graph.getSourcePointAbs(edge).x, fse);
                graph.setSourcePointAbs(edge, lline);
                if (pLine.pointCount() > 0) {
                    rline = new Point2D2(pLine.getPoint(0).x, fse);
                    pLine.setPoint(0, rline.x, rline.y);
                } else {
                    rline = new Point2D2(graph.getTargetPointAbs(edge).x, fse);
                    graph.setTargetPointAbs(edge, rline);
                }
            }
        } else {
            if (sourceSeg.isVertical()) {
                lline = new Point2D2(fse, graph.getTargetPointAbs(edge).y);
                graph.setTargetPointAbs(edge, lline);
                if (pLine.pointCount() > 0) {
                    rline = new Point2D2(fse, pLine.getPoint(pLine.pointCount() - 1).y);
                    pLine.setPoint(pLine.pointCount() - 1, rline.x, rline.y);
                } else {
                    rline = new Point2D2(fse, graph.getSourcePointAbs(edge).y);
                    graph.setSourcePointAbs(edge, rline);
                }
            } else {
                lline = new Point2D2(graph.getTargetPointAbs(edge).x, fse);
                graph.setTargetPointAbs(edge, lline);
                if (pLine.pointCount() > 0) {
                    rline = new Point2D2(pLine.getPoint(pLine.pointCount() - 1).x, fse);
                    pLine.setPoint(pLine.pointCount() - 1, rline.x, rline.y);
                } else {
                    rline = new Point2D2(graph.getSourcePointAbs(edge).x, fse);
                    graph.setSourcePointAbs(edge, rline);
                }
            }
        }
        Segment newFseg = new Segment(lline, rline);
        segments.put(fseg, null);
        segments.put(newFseg, sseg != null ? sseg : sourceSeg);
        edgeInfo2.replaceEndSegment(srcInfo, newFseg);
    }

    /**
     * For a single-segment edge returns the sights in segs, other than its own, with the same
     * width and the same first neighbour node on each side, top and bottom for a vertical sight
     * and left and right otherwise. The result is empty when the edge's own sight lacks a
     * neighbour on either side.
     */
    private BendList matchingSegs(Node2 node, Edge e, BendList segs) {
        BendList result = new BendList();
        Cursor2 dec = ((EdgeRouteState) edgeInfo.get(e)).segments();

        // The edge has one segment here, so its first segment is also its last.
        dec.toFirst();

        SightSegment uSeg = (SightSegment) segments.get(dec.current());
        double pos = uSeg.getWidth();
        SightSides so = (SightSides) segInfo.get(uSeg);
        BendList segNodes2 = uSeg.isVertical() ? so.top : so.left;
        BendList segNodes3 = uSeg.isVertical() ? so.bottom : so.right;

        if (segNodes2.isEmpty() || segNodes3.isEmpty())
            return result;

        Node2 node1 = (Node2) segNodes2.first();
        Node2 node12 = (Node2) segNodes3.first();

        // segments of the same width between the same neighbours
        for (Cursor2 iter = segs.cursor(); iter.ok(); iter.next()) {
            SightSegment tseg = (SightSegment) iter.current();
            // Widths are compared with exact equality.
            if (tseg == uSeg || tseg.getWidth() != pos)
                continue;
            SightSides so2 = (SightSides) segInfo.get(tseg);
            Node2 newNode;
            Node2 newNode2;
            if (uSeg.isVertical()) {
                newNode = (Node2) so2.top.first();
                newNode2 = (Node2) so2.bottom.first();
            } else {
                newNode = (Node2) so2.left.first();
                newNode2 = (Node2) so2.right.first();
            }
            if (node1 == newNode && node12 == newNode2)
                result.add(tseg);
        }
        return result;
    }

    /**
     * For an edge with bends returns the sights in segs, other than the one holding its end
     * segment at node, that are crossing-graph neighbours of the sight holding its second segment
     * counted from that end.
     */
    private BendList oppositeSegs(Node2 node, Edge e, BendList segs) {
        BendList result = new BendList();
        Cursor2 dec = ((EdgeRouteState) edgeInfo.get(e)).segments();
        SightSegment uSeg;
        Segment fseg;
        if (node == e.source()) {
            dec.toFirst();
            uSeg = (SightSegment) segments.get(dec.current());
            dec.next();
            fseg = (Segment) dec.current();
        } else {
            dec.toLast();
            uSeg = (SightSegment) segments.get(dec.current());
            dec.prev();
            fseg = (Segment) dec.current();
        }

        SightSegment tseg = (SightSegment) segments.get(fseg);
        Node2 so2 = (Node2) segNodes.get(tseg);
        // segments that cross the second segment of the edge
        for (Cursor2 iter = segs.cursor(); iter.ok(); iter.next()) {
            SightSegment tseg2 = (SightSegment) iter.current();
            if (tseg2 == uSeg)
                continue;
            for (NodeCursor iter2 = ((Node2) segNodes.get(tseg2)).neighbors(); iter2.ok(); iter2.next()) {
                Node2 tmp = iter2.node();
                if (tmp == so2)
                    result.add(tseg2);
            }
        }
        return result;
    }

    /**
     * Rebuilds, for each sight of the side, first its slots and then the blockers from crossing
     * entries that attachShort later tests.
     */
    private void setupSegments(BendList segs, boolean isBottomCloseLeft) {
        if (segs.isEmpty())
            return;
        for (Cursor2 iter1 = segs.cursor(); iter1.ok(); iter1.next()) {
            SightSegment newSeg = (SightSegment) iter1.current();
            growSegment(newSeg, isBottomCloseLeft);
            trimSegment(newSeg);
        }
    }

    private void trimSegment(SightSegment seg) {
        seg.clearBlockers();
        // entries of crossing segments that overlap this segment block it
        Node2 tmp = (Node2) segNodes.get(seg);
        for (NodeCursor dec = tmp.neighbors(); dec.ok(); dec.next()) {
            SightSegment tSeg = (SightSegment) segProps.get(dec.node());
            if (tSeg != null) {
                Cursor2 cDec = tSeg.edgeEntries();
                if (cDec != null)
                    for (; cDec.ok(); cDec.next()) {
                        SightSegment.Entry line = (SightSegment.Entry) cDec.current();
                        // The overlap test is strict: an entry from 30 to 40 does not block a
                        // sight ranging from 10 to 30, while one from 25 to 40 does.
                        if (!(line.to <= seg.getMin()) && !(line.from >= seg.getMax()))
                            seg.addBlocker(line);
                    }
            }
        }
    }

    /**
     * Rebuilds the slots of a sight for the side chosen by the flag. A sight with entries gets a
     * reserved slot for each position group that is not blocked and, with addS, extra slots before
     * the first and after the last entry; one without entries gets slots only with addS. Nothing
     * is changed when the sight has no neighbour node on the chosen side.
     */
    private void growSegment(SightSegment seg, boolean isBottomCloseLeft) {
        SightSides so = (SightSides) segInfo.get(seg);
        BendList tlist2;
        if (seg.isVertical())
            tlist2 = isBottomCloseLeft ? so.top : so.bottom;
        else
            tlist2 = isBottomCloseLeft ? so.left : so.right;

        if (!tlist2.isEmpty()) {
            // The first neighbour decides which end of an entry's edge is tested for fixed or
            // locked below.
            Node2 fe = (Node2) tlist2.first();

            Cursor2 dec = seg.edgeEntries();
            if (dec != null && dec.size() > 0) {
                seg.clearSlots();
                seg.setOccupied(true);
                double nos = ((SightSegment.Entry) dec.current()).position;
                if (addS) {
                    // additional slots before the first edge
                    if (spaced) {
                        // Grid positions from the sight's min up to nos - 1.0.
                        BendList points = gridPoints(seg.getMin(), nos - 1.0, seg.isVertical());
                        if (points != null) {
                            for (Cursor2 setIter = points.cursor(); setIter.ok(); setIter.next()) {
                                double p = ((Double) setIter.current()).doubleValue();
                                seg.addSlot(p, seg.getWidth(), isBottomCloseLeft);
                            }
                        }
                    } else {
                        BendList before = seg.before;
                        // Without a grid, slots step back from the first entry by 2 * offset. The
                        // last before-sight with a free end sets limit to max(pos, that end); if
                        // this exceeds pos, slots stop 2 * offset past it, else at min + offset.
                        // For example, min 0, offset 5, no free end and nos 40 give start 5 and
                        // end floor(35 / 10) = 3, so slots at 30, 20 and 10.
                        double pos = seg.getMin() - offset;
                        double limit = pos - 1.0;
                        for (Cursor2 cDec = before.cursor(); cDec.ok(); cDec.next()) {
                            double c1 = ((SightSegment) cDec.current()).getFreeEnd();
                            if (!Double.isNaN(c1))
                                limit = Math.max(pos, c1);
                        }
                        double start;
                        if (limit > pos) {
                            start = limit + 2.0 * offset;
                        } else {
                            start = seg.getMin() + offset;
                        }
                        int end = (int) Math.floor((nos - start) / (2.0 * offset));
                        if (end > 0) {
                            for (int i = 1; i <= end; i++) {
                                seg.addSlot(nos - i * 2 * offset, seg.getWidth(), isBottomCloseLeft);
                            }
                        }
                    }
                }

                // one reserved slot for every edge position that is not blocked
                double pos1 = 0.0;
                double pos2 = 0.0;
                SightSegment.Entry tls = null;
                // os1 starts just below the first entry, so that entry opens the first group; each
                // larger position closes the previous group, which yields a slot of width pos2 -
                // pos1 unless it was blocked. Entries are grouped only at increases, so they must
                // come in ascending position.
                double os1 = nos - 1.0;
                boolean blocked = false;
                boolean first = true;
                for (; dec.ok(); dec.next()) {
                    tls = (SightSegment.Entry) dec.current();
                    if (tls.position > os1) {
                        if (!first && !blocked) {
                            seg.addSlot(os1, pos2 - pos1, isBottomCloseLeft).reserved = true;
                        }
                        os1 = tls.position;
                        pos1 = seg.getLow();
                        pos2 = seg.getHigh();
                        blocked = false;
                        first = false;
                    }
                    if (!blocked) {
                        // With the flag true, an entry starting at the sight's low blocks the
                        // group when its end at the first neighbour is fixed or locked, or when it
                        // reaches high and its edge is finished; any other entry narrows pos2 to
                        // its start minus the gap and blocks. With the flag false the same holds
                        // mirrored at high and pos1; the gap is spacing when spaced and 2 * offset
                        // otherwise.
                        if (isBottomCloseLeft) {
                            if (tls.from == seg.getLow()) {
                                EdgeRouteState af = (EdgeRouteState) edgeInfo.get(tls.edge);
                                boolean atSource = tls.edge.source() == fe;
                                blocked = (af.isFixed(atSource) || af.isLocked(atSource))
                                        | (tls.to == seg.getHigh() && af.isFinished());
                            } else {
                                pos2 = Math.min(pos2, tls.from - (spaced ? spacing : 2.0 * offset));
                                blocked = true;
                            }
                        } else if (tls.to == seg.getHigh()) {
                            EdgeRouteState af = (EdgeRouteState) edgeInfo.get(tls.edge);
                            boolean atSource = tls.edge.source() == fe;
                            blocked = (af.isFixed(atSource) || af.isLocked(atSource))
                                    | (tls.from == seg.getLow() && af.isFinished());
                        } else {
                            pos1 = Math.max(pos1, tls.to + (spaced ? spacing : 2.0 * offset));
                            blocked = true;
                        }
                    }
                }
                // Closes the last position group.
                if (!blocked) {
                    seg.addSlot(os1, pos2 - pos1, isBottomCloseLeft).reserved = true;
                }

                if (addS) {
                    // additional slots after the last edge
                    if (spaced) {
                        // tls is the last entry read, so grid slots start just past the highest
                        // entry position.
                        BendList points = gridPoints(tls.position + 1.0, seg.getMax(), seg.isVertical());
                        if (points == null)
                            return;
                        for (Cursor2 setIter = points.cursor(); setIter.ok(); setIter.next()) {
                            double p = ((Double) setIter.current()).doubleValue();
                            seg.addSlot(p, seg.getWidth(), isBottomCloseLeft);
                        }
                        return;
                    }
                    BendList after = seg.after;
                    // Mirror of the slots before the first entry, stepping forward from the last
                    // entry by 2 * offset up to stop. For example, max 100, offset 5, no free
                    // start after and last position 60 give stop 95 and end 3, so slots at 70, 80
                    // and 90.
                    double pos = seg.getMax() + offset;
                    double limit = pos + 1.0;
                    for (Cursor2 cDec = after.cursor(); cDec.ok(); cDec.next()) {
                        double d7 = ((SightSegment) cDec.current()).getFreeStart();
                        if (!Double.isNaN(d7))
                            limit = Math.min(pos, d7);
                    }
                    double stop;
                    if (limit < pos) {
                        stop = limit - 2.0 * offset;
                    } else {
                        stop = seg.getMax() - offset;
                    }
                    int end = (int) Math.floor((stop - tls.position) / (2.0 * offset));
                    if (end > 0) {
                        for (int i = 1; i <= end; i++) {
                            seg.addSlot(tls.position + i * 2 * offset, seg.getWidth(), isBottomCloseLeft);
                        }
                    }
                }
                return;
            }
            if (addS) {
                // no edges on the segment: fill it with slots
                if (spaced) {
                    BendList points = gridPointsFor(seg);
                    if (points == null)
                        return;
                    for (Cursor2 setIter = points.cursor(); setIter.ok(); setIter.next()) {
                        double p = ((Double) setIter.current()).doubleValue();
                        seg.addSlot(p, seg.getWidth(), isBottomCloseLeft);
                    }
                    return;
                }
                // Both limits are found as above; slots start at start and step by 2 * offset,
                // floor((stop - start) / (2 * offset)) times. For example, min 0, max 100, offset
                // 5 and no neighbours give start 5, stop 95 and 9 slots from 5 to 85.
                BendList before = seg.before;
                double pos = seg.getMin() - offset;
                double limit = pos - 1.0;
                for (Cursor2 cDec = before.cursor(); cDec.ok(); cDec.next()) {
                    double c1 = ((SightSegment) cDec.current()).getFreeEnd();
                    if (!Double.isNaN(c1))
                        limit = Math.max(pos, c1);
                }
                double start;
                if (limit > pos) {
                    start = limit + 2.0 * offset;
                } else {
                    start = seg.getMin() + offset;
                }

                BendList after = seg.after;
                double pos2 = seg.getMax() + offset;
                double limit2 = pos2 + 1.0;
                for (Cursor2 cDec = after.cursor(); cDec.ok(); cDec.next()) {
                    double d5 = ((SightSegment) cDec.current()).getFreeStart();
                    if (!Double.isNaN(d5))
                        limit2 = Math.min(pos2, d5);
                }
                double stop;
                if (limit2 < pos2) {
                    stop = limit2 - 2.0 * offset;
                } else {
                    stop = seg.getMax() - offset;
                }

                int end = (int) Math.floor((stop - start) / (2.0 * offset));
                if (end > 0)
                    for (int i = 0; i < end; i++) {
                        seg.addSlot(start + i * 2 * offset, seg.getWidth(), isBottomCloseLeft);
                    }
            }
        }
    }

    /**
     * Returns the grid positions in the range from <code>min</code> to
     * <code>max</code>, or <code>null</code> if there are none.
     */
    private BendList gridPoints(double min, double max, boolean vertical) {
        BendList list = null;
        double gridPoint = vertical ? origin.x : origin.y;
        // first is the lowest grid position at or above min and last the highest below max: origin
        // 0, step 10, min 3 and max 30 give 10 and 20. With min 12 and max 14, first becomes 20
        // and last 10, so the loop adds nothing.
        double first = (int) Math.floor((min - gridPoint) / gridStep) * gridStep + gridPoint;
        if (first < min)
            first += (double) gridStep;
        double last = (int) Math.floor((max - gridPoint) / gridStep) * gridStep + gridPoint;
        if (last >= max)
            last -= (double) gridStep;
        if (first >= min && last < max) {
            list = new BendList();
            for (double br = first; br <= last; br += (double) gridStep)
                list.add(new Double(br));
        }
        return list;
    }

    private BendList gridPointsFor(SightSegment seg) {
        return gridPoints(seg.getMin(), seg.getMax(), seg.isVertical());
    }

    /**
     * Links an edge-end node to the slots of seg it may use: the slot at its current position
     * exactOption whatever its width, and any slot at least relPos wide. A link is made only when
     * both helper nodes belong to graph2.
     */
    private void attach(Node2 node, SightSegment seg, double relPos, boolean toDim, double exactOption) {
        BendList segs = seg.getSlots(toDim);
        if (segs == null)
            return;

        for (Cursor2 iter0 = segs.cursor(); iter0.ok(); iter0.next()) {
            SightSegment.Slot os = (SightSegment.Slot) iter0.current();

            if (os.position == exactOption && node.graph() == graph2 && os.node.graph() == graph2) {
                graph2.createEdge(node, os.node);
            } else if (os.width >= relPos) {
                double posOption = toDim ? seg.getLow() + relPos : seg.getHigh() - relPos;
                RouteInfo rInfo = (RouteInfo) routeInfo.get(node);
                if (node.graph() == graph2 && os.node.graph() == graph2) {
                    graph2.createEdge(node, os.node);
                }
            }
        }
    }

    /**
     * Links the edge end <code>node</code> with every slot of <code>seg</code>
     * that is wide enough and not blocked.
     */
    private void attachShort(Node2 node, SightSegment seg, double relPos, boolean toDim) {
        BendList segs = seg.getSlots(toDim);
        if (segs == null)
            return;
        for (Cursor2 iter0 = segs.cursor(); iter0.ok(); iter0.next()) {
            SightSegment.Slot os = (SightSegment.Slot) iter0.current();
            if (os.width >= relPos) {
                // pos is the far end of the demanded length, measured from the sight's low when
                // the flag is true and from its high otherwise; isBlocked gets the slot position,
                // this point and the edge.
                double pos = toDim ? seg.getLow() + relPos : seg.getHigh() - relPos;
                RouteInfo rInfo = (RouteInfo) routeInfo.get(node);
                if (!seg.isBlocked(os.position, pos, (Edge) rInfo.getEdge()) && node.graph() == graph2
                        && os.node.graph() == graph2) {
                    graph2.createEdge(node, os.node);
                }
            }
        }
    }

    // Capacity view on the positions of a side, sorted by position

    private void addCapacity(BendList list, double value) {
        // Adds one closed count at value, keeping one entry per value in ascending order: with
        // values 3 and 7, adding 5 inserts a new entry between them, and adding 7 raises that
        // entry's closed to 2.
        boolean done = false;
        {
            ListCursor iter;
            Capacity caps;
            for (iter = list.firstCell(); iter != null && done == false;) {
                caps = (Capacity) iter.value();
                double position = caps.value;
                if (position < value) {
                    iter = list.succCell(iter);
                } else if (position == value) {
                    caps.closed += 1;
                    done = true;
                } else {
                    iter = list.insertBefore(new Capacity(value, 0, 1), iter);
                    done = true;
                }
            }
        }
        if (!done)
            list.add(new Capacity(value, 0, 1));
    }

    /**
     * Adds one opened count to every entry whose value is at most position; the scan stops at the
     * first larger value, relying on the ascending order.
     */
    private void openCapacity(BendList list, double position) {
        boolean done = false;
        ListCursor iter = list.firstCell();
        while (iter != null && done == false) {
            Capacity caps = (Capacity) iter.value();
            if (caps.value <= position) {
                caps.opened += 1;
                iter = list.succCell(iter);
            } else {
                done = true;
            }
        }
    }

    /**
     * Undoes openCapacity for entries below position and, at an entry equal to position, also
     * removes one closed count.
     */
    private void closeCapacity(BendList list, double position) {
        boolean done = false;
        ListCursor iter = list.firstCell();
        while (iter != null && done == false) {
            Capacity caps = (Capacity) iter.value();
            double position2 = caps.value;
            if (position2 < position) {
                caps.opened -= 1;
                iter = list.succCell(iter);
            } else {
                if (position2 == position) {
                    caps.opened -= 1;
                    caps.closed -= 1;
                }
                done = true;
            }
        }
    }

    /**
     * Books the pairing of a slot of width aPosition with an end of demand zPosition: entries up
     * to aPosition lose an opened count, the entry at zPosition loses a closed count, and an entry
     * with no closed count left is removed. The walk ends after the first entry above aPosition.
     */
    private void releaseCapacity(BendList list, double aPosition, double zPosition) {
        boolean done = false;
        Cursor2 iter = list.cursor();
        while (iter.ok() && done == false) {
            Capacity caps = (Capacity) iter.current();
            if (caps.value <= aPosition)
                caps.opened -= 1;
            if (caps.value == zPosition)
                caps.closed -= 1;
            if (caps.closed == 0)
                list.removeAt(iter);
            done = caps.value > aPosition;
            iter.next();
        }
    }

    /**
     * Tests whether pairing a slot of width aPosition with an end of demand zPosition still leaves
     * enough slots. From the largest value down it sums the closed counts and fails where an entry
     * with ends left has fewer opened than that sum, or fewer opened than its own closed. For
     * example, with entries 10 (opened 1, closed 1) and 5 (opened 2, closed 1), pairing the
     * width-10 slot with the demand-5 end fails at 10, while a width-5 slot passes.
     */
    private boolean checkCapacity(BendList list, double aPosition, double zPosition) {
        boolean result = true;
        Cursor2 iter = list.cursor();
        int demand = 0;
        iter.toLast();
        while (iter.ok() && result) {
            Capacity caps = (Capacity) iter.current();
            int opposite = caps.opened;
            int supply = caps.closed;
            if (caps.value <= aPosition)
                opposite -= 1;
            if (caps.value == zPosition)
                supply -= 1;
            demand += supply;
            if (supply > 0 && opposite < demand)
                result = false;
            if (opposite < supply)
                result = false;
            iter.prev();
        }
        return result;
    }

    /**
     * Settles every end of degree one on the stack with its only partner and
     * removes the other edges of that partner from <code>graph2</code>.
     */
    private void propagate(NodeList2 edgeStack) {
        for (NodeCursor nc = edgeStack.nodes(); nc.ok(); nc.next()) {
            Node2 node2 = nc.node();

            RouteInfo rInfo = (RouteInfo) routeInfo.get(node2);
            Edge ec = node2.edges().edge();

            Node2 node3 = ec.opposite(node2);
            RouteInfo rInfo2 = (RouteInfo) routeInfo.get(node3);

            // Each forced pair is booked in lineCaps like a chosen one, and ends left with a
            // single link by the removals below are pushed onto the stack.
            releaseCapacity(lineCaps, rInfo2.value, rInfo.value);
            edgeKeep.setBool(ec, true);
            nodeX.setBool(node2, true);
            nodeX.setBool(node3, true);
            edgeStack.removeAt(nc);
            for (EdgeCursor idec = node3.edges(); idec.ok(); idec.next()) {
                Edge ec2 = idec.edge();

                boolean kept = edgeKeep.getBool(ec2);
                if (!kept) {
                    Node2 node4 = ec2.opposite(node3);

                    graph2.removeEdge(ec2);
                    if (!nodeX.getBool(node4) && node4.degree() == 1)
                        edgeStack.add(node4);
                }
            }
        }
    }

    /**
     * Factory methods for the helper types; SideAssignment and SegmentTracker are inner classes
     * bound to this router's maps.
     */
    SideAssignment newSideAssignment(Node2 node, Provider priorityImpact) {
        return new SideAssignment(node, priorityImpact);
    }

    RouteInfo newRouteInfo() {
        return new RouteInfo();
    }

    EdgeOffset newEdgeOffset(SightSegment segment, double offset) {
        return new EdgeOffset(segment, offset);
    }

    SegmentTracker newTracker() {
        return new SegmentTracker();
    }

    Capacity newCapacity(double value, int opened, int closed) {
        return new Capacity(value, opened, closed);
    }

    /**
     * Writes each sight's print() output to standard output, the sightsH list first.
     */
    private void printSights() {
        System.out.println("sightV");
        for (Cursor2 iter = sightsH.cursor(); iter.ok(); iter.next()) {
            ((SightSegment) iter.current()).print();
        }
        System.out.println("sightH");
        for (Cursor2 iter = sightsV.cursor(); iter.ok(); iter.next()) {
            ((SightSegment) iter.current()).print();
        }
    }

    private void printGraph(Digraph g, String title) {
        System.out.print(title);
        System.out.println(g.nodeCount() + " nodes, " + g.edgeCount() + " edges");
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            System.out.println("  node:" + nc.node());
        }
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            System.out.println("  edge:" + ec.edge());
        }
    }

    /**
     * Like printGraph, plus the edgeKeep flag of each edge.
     */
    private void printGraphKeep(Digraph g, String title, boolean withKeep) {
        System.out.print(title);
        System.out.println(g.nodeCount() + " nodes, " + g.edgeCount() + " edges");
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            System.out.println("  node:" + nc.node());
        }
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            System.out.println("  edge:" + ec.edge() + " ; keep = " + edgeKeep.getBool(ec.edge()));
        }
    }

    /**
     * Writes each capacity entry as value; opened // closed.
     */
    private void printCapacities(BendList list) {
        System.out.println("____DEBUG_printCapacityAndDemand()");
        for (Cursor2 iter = list.cursor(); iter.ok(); iter.next()) {
            Capacity caps = (Capacity) iter.current();
            System.out.println("  " + caps.value + "; " + caps.opened + " // " + caps.closed);
        }
    }

    /** Number of opened and closed ends at a position. */
    static class Capacity {
        /**
         * The demand value the entry is keyed by; opened counts open slots wide enough for it and
         * closed counts ends still needing it.
         */
        double value;
        int opened;
        int closed;

        Capacity(double value, int opened, int closed) {
            this.value = value;
            this.opened = opened;
            this.closed = closed;
        }
    }

    /** A slot position on a sight segment. */
    static class EdgeOffset {
        public final SightSegment segment;
        /**
         * Position of the slot along its sight; placeNodeEdges compares it with ldem and passes it
         * to adjustEnds as the new coordinate.
         */
        public final double offset;

        EdgeOffset(SightSegment segment, double offset) {
            this.segment = segment;
            this.offset = offset;
        }
    }

    /** Capacity check along the chain of helper nodes. */
    class SegmentTracker {
        /**
         * Its own capacity list, separate from lineCaps, covering only the chain after the current
         * end and the tried slots.
         */
        private BendList capacities;

        public SegmentTracker() {
            capacities = new BendList();
        }

        /** Registers the following unsettled ends of an edge end. */
        public void fill(Node2 end) {
            RouteInfo rLineInfo = (RouteInfo) routeInfo.get(end);
            // Returns at once for a slot node; settled nodes on the chain are skipped and each
            // unsettled one adds its value as a closed count.
            if (rLineInfo.real)
                return;

            boolean finished = false;
            Node2 overNode = null;
            while (!finished) {
                overNode = (Node2) rLineInfo.getNext();
                if (overNode != null) {
                    rLineInfo = (RouteInfo) routeInfo.get(overNode);
                    boolean aligned = nodeX.getBool(overNode);
                    if (aligned)
                        continue;
                    addCapacity(capacities, rLineInfo.value);
                    finished = false;
                } else
                    finished = true;
            }
        }

        /**
         * Opens the following unsettled ends of a slot and tests whether the
         * capacities still suffice.
         */
        public boolean release(Node2 end) {
            RouteInfo rLineInfo = (RouteInfo) routeInfo.get(end);
            // Returns false for an edge-end node, so the caller only accepts slots.
            if (!rLineInfo.real)
                return false;
            Node2 overNode = null;
            boolean finished = false;
            while (!finished) {
                overNode = (Node2) rLineInfo.getNext();
                if (overNode != null) {
                    rLineInfo = (RouteInfo) routeInfo.get(overNode);
                    boolean aligned = nodeX.getBool(overNode);
                    if (aligned)
                        continue;
                    openCapacity(capacities, rLineInfo.value);
                    finished = false;
                } else
                    finished = true;
            }
            return check();
        }

        /**
         * Same test as checkCapacity without a tentative pairing: from the largest value down, the
         * running sum of closed counts must not exceed opened at any entry with ends left, and no
         * entry may have fewer opened than closed.
         */
        private boolean check() {
            boolean solved = true;
            int ln = 0;
            Cursor2 i = capacities.cursor();
            for (i.toLast(); i.ok() && solved; i.prev()) {
                Capacity caps = (Capacity) i.current();
                ln += caps.closed;
                if (caps.closed > 0 && caps.opened < ln)
                    solved = false;
                if (caps.opened < caps.closed)
                    solved = false;
            }
            return solved;
        }
    }

    /** The edges of a node sorted into its four sides and their order. */
    class SideAssignment {
        /**
         * Edge lists per side index: 0 and 1 for vertical end segments whose next point's y is at
         * most, or above, the node's centre y, 2 and 3 for horizontal ones compared with the
         * centre x.
         */
        private EdgeList[] sides;
        /**
         * Side indices from fullest to emptiest; current is the position reached in this order.
         */
        private int[] order;
        private int current;
        private Node2 node;
        private LayoutGraph graph;

        public SideAssignment(Node2 node, Provider priorityImpact) {
            sides = new EdgeList[4];
            order = new int[sides.length];
            current = 0;
            for (int i = 0; i < sides.length; i++)
                sides[i] = new EdgeList();
            this.node = node;
            graph = (LayoutGraph) this.node.graph();

            // With a provider only sides holding a selected edge keep their edges; without one
            // every edge with an axis-parallel end segment is sorted in.
            if (priorityImpact != null)
                collect(priorityImpact);
            else
                assignAll();
            computeOrder();
        }

        /** Keeps only the sides that hold at least one selected edge. */
        private void collect(Provider priorityImpact) {
            boolean[] inOrder = new boolean[sides.length];

            for (EdgeCursor edges = node.edges(); edges.ok(); edges.next()) {
                Edge e = edges.edge();
                if (edgeDone.getBool(e))
                    continue;

                // For the source end the path's first two points give the direction, for the
                // target end its last two.
                boolean inc = node == e.source();
                BendList points = graph.getPathList(e);
                int mark = points.size();
                Point2D2 p0;
                Point2D2 p1;
                if (inc) {
                    p0 = (Point2D2) points.elementAt(0);
                    p1 = (Point2D2) points.elementAt(1);
                } else {
                    p0 = (Point2D2) points.elementAt(mark - 1);
                    p1 = (Point2D2) points.elementAt(mark - 2);
                }
                int direction = directionOf(p0, p1);
                if (direction != -9) {
                    sides[direction].add(e);
                    if (priorityImpact.getBool(e))
                        inOrder[direction] = true;
                }
            }
            // Sides without a selected edge are emptied, which also drops their unselected edges.
            for (int i = 0; i < inOrder.length; i++) {
                if (!inOrder[i])
                    sides[i].clear();
            }
        }

        private void assignAll() {
            for (EdgeCursor edges = node.edges(); edges.ok(); edges.next()) {
                Edge e = edges.edge();
                boolean inc = node == e.source();
                BendList points = graph.getPathList(e);
                int mark = points.size();
                Point2D2 p0;
                Point2D2 p1;
                if (inc) {
                    p0 = (Point2D2) points.elementAt(0);
                    p1 = (Point2D2) points.elementAt(1);
                } else {
                    p0 = (Point2D2) points.elementAt(mark - 1);
                    p1 = (Point2D2) points.elementAt(mark - 2);
                }
                int direction = directionOf(p0, p1);
                if (direction != -9)
                    sides[direction].add(e);
            }
        }

        /** Returns the side the line from p0 to p1 points to, or -9. */
        private int directionOf(Point2D2 p0, Point2D2 p1) {
            int direction;
            if (Math.abs(p0.x - p1.x) < MIN_SPACING) {
                // vertical line
                double yn = graph.getY(node) + graph.getHeight(node) / 2.0;
                direction = p1.y <= yn ? 0 : 1;
            } else if (Math.abs(p0.y - p1.y) < MIN_SPACING) {
                // horizontal line
                double xn = graph.getX(node) + graph.getWidth(node) / 2.0;
                direction = p1.x <= xn ? 2 : 3;
            } else {
                direction = -9;
            }
            return direction;
        }

        /** Fullest side first, emptiest side last. */
        private void computeOrder() {
            // The first side with the largest count goes first and the last side with the smallest
            // count goes last; the other two follow by count, the lower index first on a tie. For
            // example, counts [3, 0, 5, 1] give order [2, 0, 3, 1]. The four indices always
            // differ, so order is a permutation with non-increasing counts.
            int max = Integer.MIN_VALUE;
            int spc = -1;
            int min = Integer.MAX_VALUE;
            int spc2 = -1;
            for (int i = 0; i < sides.length; i++) {
                if (sides[i].size() > max) {
                    spc = i;
                    max = sides[i].size();
                }
                if (sides[i].size() <= min) {
                    spc2 = i;
                    min = sides[i].size();
                }
            }
            order[0] = spc;
            order[3] = spc2;
            int[] dim = new int[order.length - 2];
            dim[0] = 0;
            dim[1] = 0;
            for (int i = 0; i < sides.length; i++) {
                if (i != spc2 && i != spc) {
                    dim[1] = dim[0];
                    dim[0] = i;
                }
            }
            if (sides[dim[0]].size() > sides[dim[1]].size()) {
                order[1] = dim[0];
                order[2] = dim[1];
            } else {
                order[1] = dim[1];
                order[2] = dim[0];
            }
        }

        public void reset() {
            current = 0;
        }

        /** Moves to the next side; returns whether there is one. */
        public boolean advance() {
            // Returns false once all four sides were visited; current then lies past the array, so
            // currentEdges must not be called again before reset.
            current += 1;
            return current >= 0 && current < sides.length;
        }

        public EdgeList currentEdges() {
            return sides[order[current]];
        }

        public int currentSide() {
            return order[current];
        }

        /**
         * Maps side codes to indices: SIDE_A 0, SIDE_C 1, SIDE_E 2 and SIDE_G 3, the same pairing
         * as the corners arrays; any other code yields null.
         */
        public EdgeList edgesAt(byte side) {
            EdgeList list = null;
            switch (side) {
            case SIDE_A:
                list = sides[0];
                break;
            case SIDE_C:
                list = sides[1];
                break;
            case SIDE_G:
                list = sides[3];
                break;
            case SIDE_E:
                list = sides[2];
                break;
            }
            return list;
        }

        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("[n: ").append(node);
            b.append("; sequence = (");
            for (int i = 0; i < order.length - 1; i++)
                b.append(this.order[i]).append(", ");
            b.append(this.order[this.order.length - 1]).append(")");
            b.append("; currIndex = ").append(this.current).append("]");
            return b.toString();
        }
    }

    /**
     * Data of a helper node: <code>real</code> marks slot ends, the others
     * are edge ends.
     */
    static class RouteInfo {
        public boolean real;
        /**
         * An EdgeOffset for slot nodes and the graph Edge for edge-end nodes; callers cast
         * according to real.
         */
        private Object edge;
        private int busy;
        private int order;
        /**
         * The next helper node of the same chain, or null at its end.
         */
        private Object next;
        private EdgeList edges;
        /**
         * Slot width for slot nodes and length demand for edge-end nodes; the capacity checks
         * compare these values.
         */
        private double value;

        public void setEdge(Object edge) {
            this.edge = edge;
        }

        public Object getEdge() {
            return edge;
        }

        public void setRemaining(int busy) {
            this.busy = busy;
        }

        public int getRemaining() {
            return busy;
        }

        public void decrementRemaining() {
            busy--;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }

        public void setNext(Object next) {
            this.next = next;
        }

        public Object getNext() {
            return next;
        }

        public void addEdge(Edge edge) {
            if (edges == null)
                edges = new EdgeList();
            edges.add(edge);
        }

        public EdgeCursor edgeCursor() {
            if (edges != null)
                return edges.edges();
            return null;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        public void printEdges() {
            if (edges == null) {
                System.out.println("  no real edges here");
                return;
            }
            for (EdgeCursor lc = edges.edges(); lc.ok(); lc.next())
                System.out.println("  dec.edge() = " + lc.edge());
        }
    }
}
