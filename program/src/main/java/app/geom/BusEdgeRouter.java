package app.geom;

import app.base.Digraph;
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
import app.geom.Point2D2;
import app.geom.Path;
import app.graph.LayoutStage;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.PortOption;
import app.graph.PortStyleSource;
import app.layout.grouping.LayoutKeys;
import app.graph2.SpanningTrees2;
import app.util.DoubleCompare;
import app.util.FeedbackEdgeSet;
import app.util.ValueMapper;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BusEdgeRouter {

    /**
     * Data provider key for the edges routed by the core router.
     */
    private static final String backboneKey =
            "y.layout.router.SingleBusRouter.BACKBONE_SUBGRAPH_DPKEY";

    private final OrthogonalEdgeRouter coreRouter;
    private final LayoutStage parentLayouter;

    private Map busByNode;

    /**
     * Factor applied to the point count of an edge when computing its offset.
     *
     * @see #computeBusOffset(LayoutGraph, Edge, boolean)
     */
    private double spacing;

    /**
     * The minimum number of edges that are necessary to form a bus.
     */
    private int threshold;

    /**
     * Extra offset for the low shelf.
     *
     * @see #computeBusOffset(LayoutGraph, Edge, boolean)
     */
    private double extraOffset;

    /**
     * Creates a new instance.
     * @param parentLayouter the layouter chain that contains the core router
     */
    BusEdgeRouter(LayoutStage parentLayouter) {
        this.parentLayouter = parentLayouter;
        this.coreRouter = findCoreRouter(parentLayouter);

        // Construction fails unless an OrthogonalEdgeRouter is reachable through the chain of core
        // layouters.
        if (coreRouter == null) {
            throw new IllegalArgumentException("No OrthogonalEdgeRouter set as core layouter.");
        }
    }

    /**
     * Returns the spacing factor.
     * @return the spacing factor.
     */
    double getSpacing() {
        return spacing;
    }

    /**
     * Sets the spacing factor.
     * @param spacing the spacing factor.
     */
    void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * Returns the minimum number of edges that are necessary to form a bus.
     * @return the minimum number of edges that are necessary to form a bus.
     */
    int getThreshold() {
        return threshold;
    }

    /**
     * Sets the minimum number of edges that are necessary to form a bus.
     * @param threshold the minimum number of edges that are necessary to form a bus.
     */
    void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Returns the extra offset for the low shelf.
     * @return the extra offset for the low shelf.
     */
    double getExtraOffset() {
        return extraOffset;
    }

    /**
     * Sets the extra offset for the low shelf.
     * @param extraOffset the new extra offset
     */
    void setExtraOffset(double extraOffset) {
        this.extraOffset = extraOffset;
    }

    /**
     * Routes the bus edges of the given bus terminals.
     * @return the nodes created at the split edge ends
     */
    NodeList2 routeBusEdges(RouterSupport.RoutingContext context, List busTerminals) {
        coreRouter.setRerouting(false);

        final LayoutGraph layout = context.getGraph();
        // Rebuilt on every call; computeBusOffset reads it to find the low-shelf flag of a bus
        // node.
        busByNode = new HashMap();

        final Provider nodeMapping = layout.getDataProvider(LayoutKeys.NODE_MAPPING_KEY);
        if (nodeMapping != null) {
            //fall back to the node itself where no mapping exists
            ValueMapper mapper = new ValueMapper() {
                public Object get(Object o) {
                    Object mapped = nodeMapping.get(o);
                    return (mapped == null) ? o : mapped;
                }
            };
            // The wrapper holds the original provider, which is put back after routing.
            layout.addDataProvider(LayoutKeys.NODE_MAPPING_KEY, mapper);
        }

        Provider oldSource = layout.getDataProvider(PortStyleSource.NODE_KEY);
        NodeIntMap portStyle = context.getPortStyleMap();
        // The previous provider is saved and restored after routing; the terminals' entries are
        // cleared first.
        layout.addDataProvider(PortStyleSource.NODE_KEY, portStyle);

        // Every port option of every terminal gets this same count, e.g. 5 candidates and 3
        // terminals give 8.
        int count = context.getCandidates().size() + busTerminals.size();
        for (BusTerminal bt : (List<BusTerminal>)busTerminals) {
            busByNode.put(bt.getNode(), bt);
            portStyle.set(bt.getNode(), createPortPath(bt, count));
        }

        final EdgeDoubleMap edgeInfoMap = layout.createEdgeMap();
        // Must run before connectBusNodes, which links only the terminals that routeBackbone keeps
        // in the list.
        routeBackbone(context, busTerminals, edgeInfoMap);
        connectBusNodes(layout, busTerminals);

        if (nodeMapping != null) {
            //restore the original mapping
            layout.addDataProvider(LayoutKeys.NODE_MAPPING_KEY, nodeMapping);
        }
        for (Iterator bit = busTerminals.iterator(); bit.hasNext();) {
            BusTerminal bt = (BusTerminal)bit.next();
            portStyle.set(bt.getNode(), null);
        }
        layout.removeDataProvider(PortStyleSource.NODE_KEY);
        if (oldSource != null) {
            layout.addDataProvider(PortStyleSource.NODE_KEY, oldSource);
        }

        //align the end segments of the bus edges to the bus coordinate
        alignBendCoordinates(layout, busTerminals, edgeInfoMap);

        layout.disposeEdgeMap(edgeInfoMap);
        return splitEdgeEnds(layout, busTerminals);
    }

    /**
     * Routes edges from every bus node to every bus candidate, drops bus nodes
     * with too few targets and resolves candidates that share a target point.
     * @param busTerminals all bus terminals, unused ones are removed
     * @param edgeInfoMap mapping between edges and their BusEdgeInfo object
     */
    private void routeBackbone(RouterSupport.RoutingContext context, List busTerminals,
                               EdgeDoubleMap edgeInfoMap) {
        // With no terminals nothing is created and no layout pass runs.
        if (busTerminals.size() == 0) {
            return;
        }
        NodeIntMap busNodeIndex;
        EdgeDoubleMap spanTreeMap;
        EdgeDoubleMap portCandidates;
        EdgeList bbEdges;
        NodeList2 bbNodes;

        LayoutGraph layout = context.getGraph();

        Provider oldTargetPortCandidates = layout.getDataProvider(PortOption.EDGE_KEY);
        portCandidates = layout.createEdgeMap();
        layout.addDataProvider(PortOption.EDGE_KEY, portCandidates);

        busNodeIndex = layout.createNodeMap();
        spanTreeMap = layout.createEdgeMap();
        bbEdges = new EdgeList();

        bbNodes = new NodeList2();

        Collection spanEdges;
        {
            int index = 0;
            for (Iterator bti = busTerminals.iterator(); bti.hasNext();) {
                Node2 busNode = ((BusTerminal)bti.next()).getNode();
                // Indices count down, so with three terminals the first gets 3 and the last gets
                // 1; both comparators below break ties with this index.
                busNodeIndex.setInt(busNode, busTerminals.size() - index);
                bbNodes.add(busNode);
                index++;
            }
            spanEdges = context.getCandidates();
        }

        //create an edge from each bus node to the target of each candidate
        for (Iterator bcit = spanEdges.iterator(); bcit.hasNext();) {
            RouterSupport.BusCandidate busCandidate = (RouterSupport.BusCandidate)bcit.next();
            for (NodeCursor nc = bbNodes.nodes(); nc.ok(); nc.next()) {
                Node2 bbNode = nc.node();
                // One edge per pair of bus node and candidate, so 3 terminals and 5 candidates
                // give 15 edges.
                Edge bbEdge = layout.createEdge(bbNode, busCandidate.getTarget());
                bbEdges.add(bbEdge);
                BusEdgeInfo bbInfo = new BusEdgeInfo(bbEdge, busCandidate, busNodeIndex.getInt(bbNode));
                edgeInfoMap.set(bbEdge, bbInfo);
                spanTreeMap.setBool(bbEdge, true);
                portCandidates.set(bbEdge, busCandidate.getPortCandidates());
            }
        }

        // Limits the core router to edges whose value under backboneKey is true.
        coreRouter.setScope((byte) 2);
        coreRouter.setSelectionKey(backboneKey);
        layout.addDataProvider(backboneKey, spanTreeMap);

        FeedbackEdgeSet edgeSet = new FeedbackEdgeSet(layout);
        // All bus nodes are hidden so that each layout pass below sees only one bus node and
        // routes just the edges leading out of it.
        edgeSet.hide(bbNodes.nodes());

        //route the edges of one bus node at a time
        for (NodeCursor nc = bbNodes.nodes(); nc.ok(); nc.next()) {
            Node2 bbNode = nc.node();
            edgeSet.unhide(bbNode, true);
            parentLayouter.layoutGraph(layout);
            edgeSet.hide(bbNode);
        }
        // Every bus node must be visible again before edges and nodes are removed further down.
        edgeSet.unhideAll();

        layout.disposeEdgeMap(spanTreeMap);
        layout.disposeEdgeMap(portCandidates);
        layout.removeDataProvider(backboneKey);
        layout.removeDataProvider(PortOption.EDGE_KEY);
        if (oldTargetPortCandidates != null) {
            layout.addDataProvider(PortOption.EDGE_KEY, oldTargetPortCandidates);
        }

        //store the offset of each backbone edge
        for (EdgeCursor bc = bbEdges.edges(); bc.ok(); bc.next()) {
            Edge bbEdge = bc.edge();
            BusEdgeInfo bbInfo = (BusEdgeInfo)edgeInfoMap.get(bbEdge);
            // The position is the routed length plus the point penalty, for example 100 + 4 * 5 =
            // 120 with spacing 5, plus extraOffset for a low-shelf terminal.
            bbInfo.position = computeBusOffset(layout, bbEdge, false);
        }

        Comparator edgePositionCmp = new Comparator() {
            /**
             * Compares two BusEdgeInfo objects by their position and,
             * for equal positions, by descending index.
             */
            public int compare(Object o1, Object o2) {
                BusEdgeInfo bbInfo = (BusEdgeInfo)edgeInfoMap.get(o1);
                BusEdgeInfo bbInfo2 = (BusEdgeInfo)edgeInfoMap.get(o2);
                int pCompare = RouterSupport.compare(bbInfo.position, bbInfo2.position);
                if (pCompare != 0) {
                    return pCompare;
                } else {
                    // The arguments are swapped, so for equal positions the edge of the earlier
                    // terminal, which has the higher index, comes first.
                    return DoubleCompare.compare(bbInfo2.index, bbInfo.index);
                }
            }
        };

        for (Iterator bcit = context.getCandidates().iterator(); bcit.hasNext();) {
            RouterSupport.BusCandidate busCandidate = (RouterSupport.BusCandidate)bcit.next();
            busCandidate.sort(edgePositionCmp);
            for (ListCursor lc = busCandidate.getEdges().firstCell(); lc != null; lc = lc.succ()) {
                BusEdgeInfo bbInfo = (BusEdgeInfo)edgeInfoMap.get(lc.getInfo());
                // The cell is stored after sorting because applyPath later removes exactly the
                // cell that path refers to.
                bbInfo.path = lc;
            }
        }

        final NodeIntMap nodeEdgeSets = layout.createNodeMap();

        for (Iterator bcit = context.getCandidates().iterator(); bcit.hasNext();) {
            RouterSupport.BusCandidate busCandidate = (RouterSupport.BusCandidate)bcit.next();
            // Counts, per bus node, the distinct targets whose candidate currently uses an edge of
            // that node.
            Node2 node = busCandidate.getEdge().source();
            Set edgeSet2 = (Set)nodeEdgeSets.get(node);
            if (edgeSet2 == null) {
                edgeSet2 = new HashSet();
                nodeEdgeSets.set(node, edgeSet2);
            }
            edgeSet2.add(busCandidate.getTarget());
        }

        Comparator nodeTopologyCmp = new Comparator() {
            /**
             * Compares first by the number of targets of the node and secondary by its index.
             */
            public int compare(Object o1, Object o2) {
                Set set1 = (Set)nodeEdgeSets.get(o1);
                Set set2 = (Set)nodeEdgeSets.get(o2);
                int setComp = 0;
                if (set1 != null || set2 != null) {
                    if (set1 != null && set2 != null) {
                        setComp = DoubleCompare.compare(set2.size(), set1.size());
                    } else {
                        // Nodes without a target set sort after all others and are therefore
                        // removed first by the loop below.
                        return (set1 == null) ? 1 : -1;
                    }
                }
                if (setComp != 0) {
                    return setComp;
                } else {
                    return DoubleCompare.compare(busNodeIndex.getInt(o1), busNodeIndex.getInt(o2));
                }
            }

        };

        //filter by assigned edge count for each bbNode
        bbNodes.sort(nodeTopologyCmp);
        // Keeps at least one bus node and stops as soon as the node sorted last, the one with the
        // fewest distinct targets, reaches the threshold.
        while (bbNodes.size() > 1) {
            Node2 rNode = bbNodes.lastNode();
            Set edgeSet2 = (Set)nodeEdgeSets.get(rNode);
            if (edgeSet2 != null && edgeSet2.size() >= threshold) {
                break;
            }
            bbNodes.removeLast();
            if (edgeSet2 != null) {
                edgeSet2.clear();
            }
            for (EdgeCursor ec = rNode.outEdges(); ec.ok(); ec.next()) {
                Edge bbEdge = ec.edge();
                BusEdgeInfo bbInfo = (BusEdgeInfo)edgeInfoMap.get(bbEdge);
                // Records whether the candidate currently uses this edge, before the removal below
                // changes that.
                boolean flag = bbEdge.equals(bbInfo.edge.getEdge());
                layout.removeEdge(bbEdge);
                // Removes this edge's cell from its candidate, so the candidate no longer lists an
                // edge that has just been deleted.
                bbInfo.applyPath();
                if (flag) {
                    Node2 newSource = bbInfo.edge.getEdge().source();
                    edgeSet2 = (Set)nodeEdgeSets.get(newSource);
                    if (edgeSet2 == null) {
                        edgeSet2 = new HashSet();
                        nodeEdgeSets.set(newSource, edgeSet2);
                    }
                    edgeSet2.add(bbInfo.edge.getTarget());
                }
            }
            // Removing a node changes the target counts of the others, so the order is rebuilt
            // before the next check.
            bbNodes.sort(nodeTopologyCmp);
        }

        //resolve candidates that share the same target point
        Map positionMap = new HashMap();
        for (Iterator bit2 = context.getCandidates().iterator(); bit2.hasNext();) {
            RouterSupport.BusCandidate busCandidate = (RouterSupport.BusCandidate)bit2.next();
            Point2D2 key = RouterSupport.toKey(layout.getTargetPointAbs(busCandidate.getEdge()));
            // Two candidates end at the same rounded point; alignEdgePair decides which of them
            // moves and records both in the map itself.
            if (positionMap.containsKey(key)) {
                RouterSupport.BusCandidate[] possibleEdgePair = new RouterSupport.BusCandidate[]{
                    (RouterSupport.BusCandidate)positionMap.get(key), busCandidate};
                alignEdgePair(layout, possibleEdgePair, positionMap, edgeInfoMap);
                continue;
            }

            positionMap.put(key, busCandidate);
        }
        layout.disposeNodeMap(busNodeIndex);
        layout.disposeNodeMap(nodeEdgeSets);

        //update the candidate positions and remove their edges
        Iterator busCandidateIt = context.getCandidates().iterator();
        while (busCandidateIt.hasNext()) {
            RouterSupport.BusCandidate busCandidate = (RouterSupport.BusCandidate)busCandidateIt.next();
            // The candidate's first edge after pruning defines its final position; all its edges
            // are temporary and are deleted right after.
            Point2D2 key = RouterSupport.toKey(layout.getTargetPointAbs(busCandidate.getEdges().firstEdge()));
            busCandidate.setPosition(key);
            for (EdgeCursor ec = busCandidate.busEdges(); ec.ok(); ec.next()) {
                Edge ce = ec.edge();
                layout.removeEdge(ce);
            }
        }
        //remove nodes which aren't used anymore
        for (Iterator bit2 = busTerminals.iterator(); bit2.hasNext();) {
            BusTerminal bt = (BusTerminal)bit2.next();
            // A terminal left without edges serves no candidate; it is dropped from the graph,
            // from busByNode and from the list, so connectBusNodes never sees it.
            if (bt.getNode().degree() == 0) {
                busByNode.remove(bt.getNode());
                layout.removeNode(bt.getNode());
                bit2.remove();
            }
        }
    }

    private static void alignEdgePair(LayoutGraph layout, RouterSupport.BusCandidate[] edgePair, Map posMap,
                                      EdgeDoubleMap edgeInfoMap) {

        // A candidate counts as settled when it is fixed or none of its edges reaches a point that
        // is both foreign and still free.
        boolean[] allNeighborsHV =
                new boolean[]{
            edgePair[0].isFixed() || allNeighborsAssigned(layout, posMap, edgePair[0]),
            edgePair[1].isFixed() || allNeighborsAssigned(layout, posMap, edgePair[1])
        };

        //only prune if not both are fixed
        if (!(allNeighborsHV[0] && allNeighborsHV[1])) {
            if (allNeighborsHV[0] || allNeighborsHV[1]) {
                //prune the one that is not fixed
                if (!allNeighborsHV[0]) {
                    pruneCandidates(layout, posMap, edgePair[0]);
                } else {
                    pruneCandidates(layout, posMap, edgePair[1]);
                }
            } else {
                // Neither candidate is settled: the one with the smaller gap to its second edge
                // loses less by moving, so it is pruned.
                if (spanOf(edgePair[0], edgeInfoMap) < spanOf(edgePair[1], edgeInfoMap)) {
                    pruneCandidates(layout, posMap, edgePair[0]);
                } else {
                    pruneCandidates(layout, posMap, edgePair[1]);
                }
            }
        }

        //add both candidates to the position map
        for (int i = 0; i < edgePair.length; i++) {
            RouterSupport.BusCandidate busCandidate = edgePair[i];
            posMap.put(RouterSupport.toKey(layout.getTargetPointAbs(
                    busCandidate.getEdge())), busCandidate);
        }
    }

    /**
     * Gap between the positions of the candidate's second and current edge, e.g. 150 - 120 = 30;
     * the candidate needs at least two edges.
     */
    private static double spanOf(RouterSupport.BusCandidate pairEdge, EdgeDoubleMap edgeInfoMap) {
        Edge shortestEdge = pairEdge.getEdge();
        return ((BusEdgeInfo)edgeInfoMap.get((Edge)pairEdge.getEdges().get(1))).position -
                ((BusEdgeInfo)edgeInfoMap.get(shortestEdge)).position;
    }

    /**
     * Removes the leading edges of the candidate whose target points equal its own point
     * or an already assigned position, keeping at least the last edge.
     */
    private static void pruneCandidates(LayoutGraph layout, Map posMap,
                                        RouterSupport.BusCandidate busCandidate) {
        Point2D2 selfKey = RouterSupport.toKey(layout.getTargetPointAbs(busCandidate.getEdge()));
        for (Iterator portIt = busCandidate.getEdges().iterator(); portIt.hasNext();) {
            Edge portEdge = (Edge)portIt.next();
            Point2D2 point = RouterSupport.toKey(layout.getTargetPointAbs(portEdge));
            if (!selfKey.equals(point) && !posMap.containsKey(point)) {
                break;
            }
            // Skipping removal of the last element keeps the candidate's edge list non-empty.
            if (portIt.hasNext()) {
                portIt.remove();
            }
        }
    }

    private static boolean assignFreePort(LayoutGraph layout, Map posMap,
                                          RouterSupport.BusCandidate busCandidate) {
        Edge freePortEdge = null;
        Point2D2 selfKey = RouterSupport.toKey(layout.getTargetPointAbs(busCandidate.getEdge()));
        //check for a free port
        for (EdgeCursor ec = busCandidate.candidateEdges(); ec.ok(); ec.next()) {
            Edge ce = ec.edge();
            Point2D2 key = RouterSupport.toKey(layout.getTargetPointAbs(ce));
            if (!selfKey.equals(key) && !posMap.containsKey(key)) {
                freePortEdge = ce;
                break;
            }
        }
        if (freePortEdge != null) {
            busCandidate.getEdges().addFirst(freePortEdge);
            posMap.put(RouterSupport.toKey(layout.getTargetPointAbs(
                    freePortEdge)), busCandidate);
            return true;
        }
        return false;
    }

    private static boolean allNeighborsAssigned(LayoutGraph layout,
                                                Map posMap, RouterSupport.BusCandidate busCandidate) {
        //every target point must equal the own point or an assigned position
        boolean result = true;
        Point2D2 selfKey = RouterSupport.toKey(layout.getTargetPointAbs(busCandidate.getEdge()));
        // With no edge other than one at the own point, the result stays true.
        for (EdgeCursor ec = busCandidate.busEdges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Point2D2 key = RouterSupport.toKey(layout.getTargetPointAbs(e));
            if (key.equals(selfKey)) {
                continue;
            }
            result = result && posMap.containsKey(key);
            //break as soon as possible
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Connects the bus nodes pairwise, routes these links and removes
     * all links that are not part of the computed spanning tree.
     */
    private void connectBusNodes(LayoutGraph layout, Collection busTerminals) {
        // A tree of links needs at least two terminals; otherwise nothing is linked.
        if (busTerminals.size() < 2) {
            return;
        }
        EdgeDoubleMap fixMap = layout.createEdgeMap();
        Digraph d = new Digraph();
        Map target2ProtoEdge = new HashMap();

        BusTerminal[] terminals = new BusTerminal[busTerminals.size()];
        busTerminals.toArray(terminals);
        Node2[] n = new Node2[terminals.length];

        // Every pair of terminals gets one link, so four terminals give six links; each link has a
        // twin edge in d that carries its weight.
        for (int i2 = 0; i2 < terminals.length; i2++) {
            n[i2] = d.createNode();
            for (int i = 0; i < i2; i++) {
                Edge sharedLink = layout.createEdge(terminals[i].getNode(), terminals[i2].getNode());
                Edge protoEdge;

                Point2D pp = RouterSupport.intersect(terminals[i2].getPortCandidates(),
                              terminals[i].getPortCandidates(), true);
                // A shared port point makes the link zero length there, so it is left out of
                // routing; only marked links are routed.
                if (pp != null) {
                    Point2D2 p = new Point2D2(pp.getX(), pp.getY());
                    layout.setSourcePointAbs(sharedLink, p);
                    layout.setTargetPointAbs(sharedLink, p);
                } else {
                    //no common port location, so the link has to be routed
                    fixMap.setBool(sharedLink, true);
                }
                protoEdge = d.createEdge(n[i], n[i2]);
                // Despite its name, this map goes from the edge in d to the link in the layout
                // graph.
                target2ProtoEdge.put(protoEdge, sharedLink);
            }
        }
        coreRouter.setScope((byte) 2);
        coreRouter.setSelectionKey(backboneKey);
        layout.addDataProvider(backboneKey, fixMap);
        parentLayouter.layoutGraph(layout);
        layout.removeDataProvider(backboneKey);
        layout.disposeEdgeMap(fixMap);

        EdgeDoubleMap horzOrd = d.createEdgeMap();

        for (EdgeCursor ec = d.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Passing true skips the low-shelf lookup in busByNode.
            horzOrd.setDouble(e, computeBusOffset(layout, (Edge)target2ProtoEdge.get(e), true));
        }

        // Only links whose twin edge is in this tree survive; the weights are the offsets computed
        // above.
        EdgeList out = SpanningTrees2.shortestTree(d, horzOrd);

        //remove all edges that are not part of the tree
        EdgeDoubleMap spanTreeMap = d.createEdgeMap();
        RouterSupport.markEdges(spanTreeMap, out);
        for (EdgeCursor ec = d.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (!spanTreeMap.getBool(e)) {
                layout.removeEdge((Edge)target2ProtoEdge.get(e));
            }
        }

        d.disposeEdgeMap(horzOrd);
        d.disposeEdgeMap(spanTreeMap);
    }

    private static void applyCoordinate(BusEdgeInfo info, boolean horizontal, double coordinate) {
        // Does nothing for an edge without info or candidate; a horizontal bus fixes y, a vertical
        // one fixes x.
        RouterSupport.BusCandidate busCandidate = info == null ? null : info.edge;
        if (busCandidate == null) {
            return;
        }
        Point2D2 p = busCandidate.getPosition();
        busCandidate.setPosition(horizontal ? new Point2D2(p.x, coordinate) :
                new Point2D2(coordinate, p.y));
    }

    /**
     * Moves the first segment of outgoing and the last segment of incoming edges
     * of each bus node onto the bus coordinate, or centers the port otherwise.
     */
    private void alignBendCoordinates(LayoutGraph layout,
                                      Collection busTerminals, Provider edgeInfoMap) {
        for (Iterator bit = busTerminals.iterator(); bit.hasNext();) {
            BusTerminal bt = (BusTerminal)bit.next();
            double coordinate = bt.getCoordinate();
            for (EdgeCursor ec = bt.getNode().outEdges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                BusEdgeInfo info = (BusEdgeInfo)edgeInfoMap.get(edge);
                Point2D2[] points = layout.getPath(edge).toArray();
                // Reads points[0] and points[1], so every path here must hold at least two points.
                double dy = Math.abs(points[0].y - points[1].y);
                double dx = Math.abs(points[0].x - points[1].x);
                // Ties, including zero-length segments, count as vertical.
                boolean horizontalSegment = dy < dx;
                if (bt.isHorizontal() && horizontalSegment) {
                    points[0] = new Point2D2(points[0].x, coordinate);
                    points[1] = new Point2D2(points[1].x, coordinate);
                    layout.setPath(edge, new Path(points));
                    // Only a straight two-point edge moves the candidate position, since only then
                    // its far end lies on the bus line.
                    if (info != null && points.length == 2) {
                        applyCoordinate(info, true, coordinate);
                    }
                } else if (!bt.isHorizontal() && !horizontalSegment) {
                    points[0] = new Point2D2(coordinate, points[0].y);
                    points[1] = new Point2D2(coordinate, points[1].y);
                    layout.setPath(edge, new Path(points));
                    if (info != null && points.length == 2) {
                        applyCoordinate(info, false, coordinate);
                    }
                } else if (bt.isHorizontal()) {
                    Point2D2 p = layout.getSourcePointRel(edge);
                    layout.setSourcePointRel(edge, new Point2D2(p.x, 0.0));
                } else {
                    Point2D2 p = layout.getSourcePointRel(edge);
                    layout.setSourcePointRel(edge, new Point2D2(0.0, p.y));
                }
            }
            for (EdgeCursor ec = bt.getNode().inEdges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                Point2D2[] points = layout.getPath(edge).toArray();
                int last = points.length - 1;
                double dy = Math.abs(points[last - 1].y - points[last].y);
                double dx = Math.abs(points[last - 1].x - points[last].x);
                boolean horizontalSegment = dy < dx;
                if (bt.isHorizontal() && horizontalSegment) {
                    points[last] = new Point2D2(points[last].x, coordinate);
                    points[last - 1] = new Point2D2(points[last - 1].x, coordinate);
                    layout.setPath(edge, new Path(points));
                } else if (!bt.isHorizontal() && !horizontalSegment) {
                    points[last] = new Point2D2(coordinate, points[last].y);
                    points[last - 1] = new Point2D2(coordinate, points[last - 1].y);
                    layout.setPath(edge, new Path(points));
                } else if (bt.isHorizontal()) {
                    Point2D2 p = layout.getTargetPointRel(edge);
                    layout.setTargetPointRel(edge, new Point2D2(p.x, 0.0));
                } else {
                    Point2D2 p = layout.getTargetPointRel(edge);
                    layout.setTargetPointRel(edge, new Point2D2(0.0, p.y));
                }
            }
        }
    }

    /**
     * Moves every edge end at a bus node to a new node placed at the port location
     * and connects the outermost of these new nodes.
     * @return all newly created nodes
     */
    private NodeList2 splitEdgeEnds(LayoutGraph layout, Collection busTerminals) {
        NodeList2 result = new NodeList2();
        for (Iterator bit = busTerminals.iterator(); bit.hasNext();) {
            BusTerminal bt = (BusTerminal)bit.next();
            Node2 node = bt.getNode();
            // Terminals without outgoing edges are skipped, including any incoming edges they
            // have.
            if (node.outDegree() == 0) {
                continue;
            }
            Point2D2 min = new Point2D2(Double.MAX_VALUE, Double.MAX_VALUE);
            Point2D2 max = new Point2D2(-Double.MAX_VALUE, -Double.MAX_VALUE);
            Node2 minNode = null;
            Node2 maxNode = null;
            // The edges are copied first because changeEdge moves them off the node during the
            // loop.
            for (EdgeCursor ec = new EdgeList(node.edges()).edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                Node2 other = edge.opposite(node);
                boolean isSource = edge.source().equals(node);
                Point2D2 p = isSource ? RouterSupport.toKey(layout.getSourcePointAbs(edge))
                        : RouterSupport.toKey(layout.getTargetPointAbs(edge));
                Node2 splitNode = layout.createNode();
                result.add(splitNode);
                layout.setCenter(splitNode, p);
                if (edge.source().equals(node)) {
                    layout.changeEdge(edge, splitNode, other);
                    layout.setSourcePointRel(edge, new Point2D2(0.0, 0.0));
                } else {
                    layout.changeEdge(edge, other, splitNode);
                    layout.setTargetPointRel(edge, new Point2D2(0.0, 0.0));
                }
                double coordinate = RouterSupport.getCoordinate(p, bt.isHorizontal());
                // Strict comparisons keep the first end found when several share the extreme
                // coordinate.
                if (coordinate < RouterSupport.getCoordinate(min, bt.isHorizontal())) {
                    min = p;
                    minNode = splitNode;
                }
                if (coordinate > RouterSupport.getCoordinate(max, bt.isHorizontal())) {
                    max = p;
                    maxNode = splitNode;
                }
            }
            // With a single edge end, min and max are the same node and no connecting edge is
            // made.
            if (minNode != null && !minNode.equals(maxNode)) {
                // This one edge spans from the lowest to the highest end along the bus axis.
                layout.createEdge(minNode, maxNode);
            }
        }
        return result;
    }

    private double computeBusOffset(LayoutGraph layout, Edge edge, boolean horizontal) {
        // For non-horizontal offsets the edge source must be a key of busByNode.
        double lowShelfOffset = !horizontal && ((BusTerminal)busByNode.get(edge.source())).isLowShelf()
                ? extraOffset : 0.0;
        double cellOffset = layout.getEdgeLayout(edge).pointCount() * spacing;
        return layout.getPath(edge).length() + cellOffset + lowShelfOffset;
    }

    /**
     * Creates the port candidates of the given bus terminal.
     */
    static PortStyleSource createPortPath(BusTerminal bt, int count) {
        PortStyleSource result = new PortStyleSource();
        boolean isHorizontal = bt.isHorizontal();
        if (isHorizontal) {
            result.add(PortOption.createAt(0.5 * bt.getSize(), 0.0, 4),
                           count);
            result.add(PortOption.create(2), count);
            result.add(PortOption.
                                  createAt(-0.5 * bt.getSize(), 0.0, 8), count);
            result.add(PortOption.create(1), count);
            // With CONTROL_FLAG 0 a horizontal terminal gets only the first four options;
            // otherwise it also gets the four below, which a vertical terminal always gets.
            if (OrthogonalEdgeRouter.CONTROL_FLAG == 0) {
                return result;
            }
        }
        {
            result.add(PortOption.create(4), count);
            result.add(PortOption.
                                  createAt(0.0, 0.5 * bt.getSize(), 2), count);
            result.add(PortOption.create(8), count);
            result.add(PortOption.
                                  createAt(0.0, -0.5 * bt.getSize(), 1), count);
            return result;
        }
    }

    static OrthogonalEdgeRouter findCoreRouter(LabelLayouter parentLayouter) {
        //find the coreRouter
        LabelLayouter currentLayouter = parentLayouter;
        // Walks down the core layouters and returns null once the chain reaches a layouter that is
        // not a LayoutStage.
        while (currentLayouter instanceof LayoutStage) {
            if (currentLayouter instanceof OrthogonalEdgeRouter) {
                return (OrthogonalEdgeRouter)currentLayouter;
            }
            final LayoutStage chainedLayouter = (LayoutStage)currentLayouter;
            currentLayouter = chainedLayouter.getCoreLayouter();
        }
        return null;
    }

    /**
     * Holds info about an edge being routed to a common bus.
     */
    private static class BusEdgeInfo {

        private final RouterSupport.BusCandidate edge;

        //the order index of the bus node
        private final int index;

        private ListCursor path;

        private double position;

        private BusEdgeInfo(Edge proto, RouterSupport.BusCandidate edge, int index) {
            this.edge = edge;
            this.index = index;
            // Adding the proto edge here is what fills the candidate's edge list that is sorted
            // later.
            this.path = edge.addEdge(proto);
        }

        private void applyPath() {
            edge.removeCell(path);
        }

    }

}
