/*
 * Places the nodes whose layout info carries a nonzero flag onto one horizontal contour line per
 * layer. It first measures each layer's vertical extent from its unflagged nodes, fills extents
 * for layers that have none, and derives a contour y per layer. Each flagged node is then centered
 * on its layer's contour. Its x comes from where a related edge's bend path crosses that y, or
 * from a cluster's border. Finally an EdgeSorter runs with a comparator on center x, and the
 * layouter obtained from the graph lays out the rows.
 */
package app.layout.hier;

import app.base.BendList;
import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;
import app.geom.Point2D2;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.util.DoubleCompare;

import java.util.Comparator;

/**
 * Node placer that changes only flagged nodes itself, then hands all layers to an EdgeSorter and
 * the layouter.
 */
public class ContourInterpolator
    implements NodePlacer
{
    /**
     * Layouter created from the graph's provider at the start of each place call. It resolves
     * cluster bounds for flags 12 and 13 and lays out the rows at the end, so it is only set
     * during and after place.
     */
    private GraphLayouter state;


    public ContourInterpolator()
    {
    }


    /**
     * Requires every layer of state 2 or 3 to have a layer before and after it. The contour and
     * neighbor lookups index l - 1 and l + 1 and, for an adjacent 2/3 pair, l - 2 and l + 2, all
     * without bounds checks.
     */
    public void place(LayoutGraph graph, LayerGraph layers, GraphMapper map,
        LayeringStrategy strategy)
    {
        boolean abort = Constants.FLAG != 0;
        Edge de;
        Node2 n1;
        int fl;
        LayoutContext inf;

        // Must come first: the placements for flags 12 and 13 and the final row layout both go
        // through this layouter.
        state = (GraphLayouter) graph.getProvider(Constants.LAYOUTER_KEY).create(graph);

        final int numLayers = layers.size();

        double[] lower = new double[numLayers];
        double[] upper = new double[numLayers];

        // Sentinels: lower starts at the largest double and upper at its negation. The first node
        // seen sets both, and a layer still holding the sentinel after the scan has no unflagged
        // node.
        java.util.Arrays.fill(lower, Double.MAX_VALUE);
        java.util.Arrays.fill(upper, - Double.MAX_VALUE);

        for (int l = 0; l < numLayers; ++ l)
        {
            LayerNodeInfo layer = layers.getNode(l);
            for (ListCursor nodes = layer.getNodes().headCursor();
                nodes != null; nodes = nodes.next())
            {
                Node2 node = (Node2) nodes.current();
                // Only unflagged nodes define the contour; flagged nodes are the ones moved below,
                // so their current positions must not widen the layer.
                if (map.getNodeInfo(node).getFlags() != 0)
                {
                    continue;
                }
                double size = graph.getHeight(node);
                double pos = graph.getY(node);
                // upper tracks the greatest y plus height and lower the smallest y; nodes at y 10
                // with height 20 and at y 5 with height 10 give lower 5 and upper 30.
                if (upper[l] < (pos + size))
                {
                    upper[l] = pos + size;
                }
                if (lower[l] > pos)
                {
                    lower[l] = pos;
                }
                if (abort)
                {
                    break;
                }
            }
            if (abort)
            {
                break;
            }
        }

        // Forward pass fills lower for empty layers, so each one can lean on the layer before it,
        // which is already filled.
        for (int l = 0; l < numLayers; ++ l)
        {
            if (lower[l] == Double.MAX_VALUE)
            {
                /* contour is empty */
                if (l >= 1)
                {
                    if (upper[l - 1] != - Double.MAX_VALUE)
                    {
                        // An empty layer starts one unit past the previous layer's extent; upper[l
                        // - 1] = 30 gives lower[l] = 31.
                        lower[l] = upper[l - 1] + 1;
                        if (abort)
                        {
                            lower[l] = lower[l - 1] + 1;
                        }
                    }
                    else
                    {
                        // The previous layer was empty too, so its upper is still the sentinel,
                        // but its lower was filled in this pass; step one unit beyond it.
                        lower[l] = lower[l - 1] + 1;
                    }
                }
                else
                {
                    // The first layer is empty, so look ahead for the first layer k with a
                    // measured lower value.
                    int k = 1;
                    while ((k < numLayers) && (lower[k] == Double.MAX_VALUE))
                    {
                        ++ k;
                    }
                    // Layer 0 is placed k units before that value, one unit per layer. With k = 3
                    // and lower[3] = 40 this gives 37, and layers 1 and 2 then get 38 and 39 from
                    // the branch above. With no measured layer at all, the contours start at 0.
                    lower[l] = (k < numLayers) ? lower[k] - k : 0.0;
                }
            }
            if (abort)
            {
                break;
            }
        }

        // Backward pass fills upper for empty layers. It runs after the forward pass, so every
        // lower value, including the next layer's, is already set.
        for (int l = numLayers - 1; l >= 0; -- l)
        {
            if (upper[l] == - Double.MAX_VALUE)
            {
                /* contour is empty */
                if (l < numLayers - 1)
                {
                    // An empty layer extends to the next layer's lower value, so no gap remains
                    // between them; lower[l + 1] = 31 gives upper[l] = 31.
                    upper[l] = lower[l + 1];
                    if (abort)
                    {
                        upper[l] = lower[l] + 1;
                    }
                }
                else
                {
                    // The last layer has no successor, so an empty one is given an extent of one
                    // unit.
                    upper[l] = lower[l] + 1;
                }
            }
            if (abort)
            {
                break;
            }
        }

        // center holds the contour y of each layer, computed from the extents filled above.
        double[] center = new double[numLayers];
        {
            LayerNodeInfo layer;
            int layerState = 0;
            for (int l = 0; l < numLayers; ++ l)
            {
                layer = layers.getNode(l);
                layerState = layer.getState();
                // A state 2 layer sits in the gap between its neighbors rather than in its own
                // extent. When a state 3 layer follows it, the two share the gap between layers l
                // - 1 and l + 2.
                if (layerState == 2)
                {
                    if ((layers.getNode(l + 1).getState() == 3))
                    {
                        // Quarter point of the shared gap. With upper[l - 1] = 100 and lower[l +
                        // 2] = 200 this gives 125, while the state 3 partner gets (100 + 3 * 200)
                        // / 4 = 175.
                        center[l] = (3.0 * upper[l - 1] + lower[l + 2]) * 0.25;
                    }
                    else
                    {
                        // A lone state 2 layer takes the midpoint of the gap between its
                        // neighbors, so 100 and 200 give 150.
                        center[l] = (upper[l - 1] + lower[l + 1]) * 0.5;
                    }
                }
                else if (layer.getState() == 3)
                {
                    if ((layers.getNode(l - 1).getState() == 2))
                    {
                        center[l] = (upper[l - 2] + 3.0 * lower[l + 1]) * 0.25;
                    }
                    else
                    {
                        center[l] = (upper[l - 1] + lower[l + 1]) * 0.5;
                        if (abort)
                        {
                            center[l] = (lower[l] + upper[l]) * 0.5;
                        }
                    }
                }
                else
                {
                    // Any other state uses the middle of the layer's own extent, so lower 31 and
                    // upper 32 give 31.5.
                    center[l] = (lower[l] + upper[l]) * 0.5;
                }
            }

            // Second pass over the layers moves each flagged node onto its layer's contour y.
            EDGE_LABELS:
            for (int l = 0; l < numLayers; ++ l)
            {
                /* get contours to the left and right */
                int lleft, lright;
                layer = layers.getNode(l);
                // lleft and lright name the neighbor layers whose extents bound the gap. They are
                // chosen exactly as for center, so a 2/3 pair looks past its partner.
                if (layer.getState() == 2)
                {
                    lleft = l - 1;
                    if ((layers.getNode(l + 1).getState() == 3))
                    {
                        lright = l + 2;
                    }
                    else
                    {
                        lright = l + 1;
                    }
                }
                else if (layer.getState() == 3)
                {
                    lright = l + 1;
                    if ((layers.getNode(l - 1).getState() == 2))
                    {
                        lleft = l - 2;
                    }
                    else
                    {
                        lleft = l - 1;
                        if (abort)
                        {
                            lleft = l - 1;
                            lright = l + 1;
                        }
                    }
                }
                else
                {
                    lleft = l - 1;
                    lright = l + 1;
                }
                // Every flagged node of this layer gets this y; only its x depends on the flag.
                double contour = center[l];

                for (ListCursor ncs = layer.getNodes().headCursor();
                    ncs != null; ncs = ncs.next())
                {
                    n1 = (Node2) ncs.current();

                    inf = map.getNodeInfo(n1);
                    graph.getCenterX(n1);

                    /* skip nodes without special routing behavior */
                    if ((fl = inf.getFlags()) == 0)
                    {
                        continue;
                    }

                    /* align nodes with average on contour line */
                    if (fl == 6)
                    {
                        // Flag 6: x is the mean, over every in-edge, of where the related edge's
                        // bend path crosses the contour. The crossing is searched between the
                        // path's first bend y and lower[lright].
                        double avg = 0.0;
                        for (Edge e1 = n1.firstInEdge();
                            e1 != null; e1 = e1.nextInEdge())
                        {
                            // Edge info maps the in-edge to another edge, and when that edge has
                            // its own mapped edge the lookup follows it once more; the bends come
                            // from the final edge.
                            Edge e2 = map.getEdgeInfo(e1).getEdge();
                            LayoutEntity ei = map.getEdgeInfo(e2);
                            if ((ei != null) && (ei.getEdge() != null))
                            {
                                e2 = ei.getEdge();
                            }
                            BendList bends = graph.getEdgeBends(e2);
                            avg += interpolateAt(bends,
                                ((Point2D2) bends.first()).y,
                                lower[lright], contour);
                            if (abort)
                            {
                                break;
                            }
                        }
                        // Divides by in-degree because one crossing was added per in-edge;
                        // crossings at x 40 and 60 give 50.
                        graph.setCenter(n1, avg / n1.inDegree(), contour);
                    }
                    // Flag 7 mirrors flag 6 over out-edges, searching between upper[lleft] and the
                    // path's last bend y.
                    if (fl == 7)
                    {
                        double avg = 0.0;
                        for (Edge e1 = n1.firstOutEdge();
                            e1 != null; e1 = e1.nextOutEdge())
                        {
                            Edge e2 = map.getEdgeInfo(e1).getEdge();
                            LayoutEntity ei = map.getEdgeInfo(e2);
                            if ((ei != null) && (ei.getEdge() != null))
                            {
                                e2 = ei.getEdge();
                            }
                            BendList bends = graph.getEdgeBends(e2);
                            avg += interpolateAt(bends,
                                upper[lleft],
                                ((Point2D2) bends.last()).y, contour);
                            if (abort)
                            {
                                break;
                            }
                        }
                        graph.setCenter(n1, avg / n1.outDegree(), contour);
                    }
                    // Flag 8: find the segment of the edge path that crosses the contour, scanning
                    // from the target end, and interpolate x on it.
                    if (fl == 8)
                    {
                        de = inf.getEdge();
                        LayoutEntity ei = map.getEdgeInfo(de);
                        if (ei.getEdge() != null)
                        {
                            de = ei.getEdge();
                        }
                        // The path is extended at its start with the source point of the edge
                        // currently returned by inf.getGraph(), and at its end with the target
                        // point of de, so it spans both ends.
                        BendList bends = graph.getBends(de);
                        Edge edge = (Edge) inf.getGraph().current();
                        bends.addFirst(graph.getSourcePointAbs(edge));
                        bends.addLast(graph.getTargetPointAbs(de));
                        Point2D2 p1 = (Point2D2) bends.last();
                        Point2D2 p2 = (Point2D2) bends.first();
                        // Walks back from the point before the target. The first point whose y is
                        // smaller than both the start's y and the contour becomes p2, with the
                        // point after it as p1. The start point itself never matches, and if
                        // nothing does, the start-to-target line is used.
                        for (ListCursor lcs = bends.tailCursor().prev();
                            lcs != null; lcs = lcs.prev())
                        {
                            Point2D2 q = (Point2D2) lcs.current();
                            if ((q.y < p2.y) && (q.y < contour))
                            {
                                p2 = q;
                                p1 = (Point2D2) lcs.next().current();
                                break;
                            }
                        }
                        // Linear interpolation on the chosen segment at y = contour; p2 = (0, 0),
                        // p1 = (40, 80) and contour 20 give x = 10.
                        graph.setCenter(n1,
                            p2.x + (p1.x - p2.x) * ((contour - p2.y) / (p1.y - p2.y)),
                            contour);
                    }
                    else if (fl == 9)
                    {
                        // Flag 9 mirrors flag 8: the path is extended the other way round and
                        // scanned from the source end. It looks for the first point whose y is
                        // greater than both the target's y and the contour; that point and the one
                        // before it form the segment.
                        de = inf.getEdge();
                        LayoutEntity ei = map.getEdgeInfo(de);
                        if (ei.getEdge() != null)
                        {
                            de = ei.getEdge();
                        }
                        BendList bends = graph.getBends(de);
                        Edge edge = (Edge) inf.getGraph().current();
                        bends.addLast(graph.getTargetPointAbs(edge));
                        bends.addFirst(graph.getSourcePointAbs(de));
                        Point2D2 p1 = (Point2D2) bends.last();
                        Point2D2 p2 = (Point2D2) bends.first();
                        for (ListCursor lcs = bends.headCursor().next();
                            lcs != null; lcs = lcs.next())
                        {
                            Point2D2 q = (Point2D2) lcs.current();
                            if ((q.y > p1.y) && (q.y > contour))
                            {
                                p2 = (Point2D2) lcs.prev().current();
                                p1 = q;
                                break;
                            }
                        }
                        graph.setCenter(n1,
                            p2.x + (p1.x - p2.x) * ((contour - p2.y) / (p1.y - p2.y)),
                            contour);
                    }
                    else if (fl == 10)
                    {
                        // Flag 10: the node joins two edges, de1 and de2 taken from
                        // inf.getGraph(), and is placed where the combined path crosses the
                        // contour.
                        de = inf.getEdge();
                        LayoutEntity ei = map.getEdgeInfo(de);
                        LabelSelection ls = ei.getSourcePort();
                        LabelSelection ls2 = ei.getTargetPort();
                        // swap picks which segments are considered: when true, only segments whose
                        // y increases along the path; otherwise only those whose y does not.
                        boolean swap = ((ls != null) && ls.hasPrimary())
                            || ((ls2 != null) && ls2.hasSecondary());

                        BendList bends = graph.getBends(de);

                        Edge de1 = (Edge) inf.getGraph().current();
                        Edge de2 = (Edge) inf.getGraph().next().current();

                        // Extends the path at each end with the point of the edge that joins it on
                        // that side. Which edge goes first depends on whether de1 leads from n1 to
                        // de's source.
                        if (de1.opposite(n1) == de.source())
                        {
                            bends.addFirst(graph.getSourcePointAbs(de1));
                            bends.addLast(graph.getTargetPointAbs(de2));

                            if (abort)
                            {
                                bends.addFirst(graph.getSourcePointAbs(de2));
                                bends.addLast(graph.getTargetPointAbs(de1));
                            }
                        }
                        else
                        {
                            bends.addFirst(graph.getSourcePointAbs(de2));
                            bends.addLast(graph.getTargetPointAbs(de1));
                        }

                        Point2D2 p1 = (Point2D2) bends.first();
                        Point2D2 p2 = (Point2D2) bends.last();
                        // mid only selects the segment; x is still interpolated at the contour.
                        final double mid = (p1.y + p2.y) * 0.5;

                        /* find the segment in the chosen direction that crosses the middle */
                        for (ListCursor lcs = bends.headCursor().next();
                            lcs != null; lcs = lcs.next())
                        {
                            // p3 to p4 is the segment ending at the current point. For a segment
                            // in the chosen direction, p1 gets its smaller-y end and p2 its
                            // larger, and a flat segment sets both to p3. If no segment straddles
                            // mid, the last considered one stays, or the path's ends if none was
                            // considered.
                            Point2D2 p3 = (Point2D2) lcs.prev().current();
                            Point2D2 p4 = (Point2D2) lcs.current();

                            if (swap == (p4.y > p3.y))
                            {
                                p1 = (p4.y < p3.y) ? p4 : p3;
                                p2 = (p4.y > p3.y) ? p4 : p3;
                                if ((p1.y < mid) && (p2.y >= mid))
                                {
                                    break;
                                }
                            }
                        }
                        double sx;
                        // A chosen segment of zero height, such as a flat one, would divide by
                        // zero, so x falls back to the mean of the path's two ends.
                        if (p2.y - p1.y != 0.0)
                        {
                            sx = p1.x + (p2.x - p1.x) * ((contour - p1.y) / (p2.y - p1.y));
                            if (abort)
                            {
                                sx = (((Point2D2) bends.first()).x + ((Point2D2) bends.last()).x) * 0.5;
                            }
                        }
                        else
                        {
                            sx = (((Point2D2) bends.first()).x + ((Point2D2) bends.last()).x) * 0.5;
                        }
                        graph.setCenter(n1, sx, contour);
                    }
                    else if (fl == 1)
                    {
                        /* determine segment to which this node was attached. */
                        Edge edge = inf.getEdge();
                        // Flag 1: the node lies on a segment of edge. The code finds the edge
                        // whose bends describe that segment and its end points, then interpolates
                        // within this layer's extent.
                        LayoutEntity ei = map.getEdgeInfo(edge);
                        LayoutContext sinf = map.getNodeInfo(edge.source());
                        LayoutContext tinf = map.getNodeInfo(edge.target());
                        Point2D2 tp = null;
                        Point2D2 sp = null;
                        Node2 snode = edge.source();
                        Node2 tnode = edge.target();
                        // Kind 3 uses a joined edge. Without a stored one, it searches the
                        // source's in-edges for an edge whose mapped info has data equal to the
                        // source's data and owner equal to the target's data.
                        if (ei.getKind() == 3)
                        {
                            Edge joined = ei.getEdge();
                            if (joined == null)
                            {
                                Edge ec = edge.source().firstInEdge();
                                joined = (ec != null) ? map.getEdgeInfo(ec).getEdge() : null;
                                LayoutEntity ji = (ec != null) ? map.getEdgeInfo(joined) : null;
                                while (ec != null)
                                {
                                    if (sinf.getData().equals(ji.getData())
                                        && tinf.getData().equals(ji.getOwner()))
                                    {
                                        break;
                                    }
                                    ec = ec.nextInEdge();
                                    if (ec == null)
                                    {
                                        break;
                                    }
                                    joined = map.getEdgeInfo(ec).getEdge();
                                    ji = map.getEdgeInfo(joined);
                                    if (abort)
                                    {
                                        break;
                                    }
                                }
                                // No match among the in-edges, so the target's out-edges are
                                // searched with the same test.
                                if (ec == null)
                                {
                                    ec = edge.target().firstOutEdge();
                                    joined = map.getEdgeInfo(ec).getEdge();
                                    ji = map.getEdgeInfo(joined);
                                    while (ec != null)
                                    {
                                        if (sinf.getData().equals(ji.getData())
                                            && tinf.getData().equals(ji.getOwner()))
                                        {
                                            break;
                                        }
                                        ec = ec.nextOutEdge();
                                        joined = map.getEdgeInfo(ec).getEdge();
                                        ji = map.getEdgeInfo(joined);
                                        if (abort)
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                            // The joined edge's end points bound the segment: its source point is
                            // prepended to the path and its target point appended.
                            snode = edge.source();
                            tnode = edge.target();
                            edge = joined;
                            tp = graph.getSourcePointAbs(edge);
                            sp = graph.getTargetPointAbs(edge);
                        }
                        else
                        {
                            // A source flagged 6 or 7 means the edge continues through its mapped
                            // edge. That edge's source point starts the path, and its target
                            // becomes tnode.
                            if ((sinf.getFlags() == 6) || (sinf.getFlags() == 7))
                            {
                                snode = edge.source();
                                edge = map.getEdgeInfo(edge).getEdge();
                                tnode = edge.target();
                                tp = graph.getSourcePointAbs(edge);
                            }
                            // Likewise for a target flagged 6 or 7: the mapped edge's target point
                            // ends the path, and its source becomes snode.
                            if ((tinf.getFlags() == 6) || (tinf.getFlags() == 7))
                            {
                                tnode = edge.target();
                                edge = map.getEdgeInfo(edge).getEdge();
                                snode = edge.source();
                                sp = graph.getTargetPointAbs(edge);
                            }
                        }
                        BendList bends = graph.getBends(edge);

                        Edge ecs;
                        // Without a known start point, the code follows first in-edges back from
                        // n1 until one leaves snode and prepends that edge's source point. If the
                        // chain ends first, nothing is added.
                        if (tp != null)
                        {
                            bends.addFirst(tp);
                        }
                        else
                        {
                            /* walk back along the dummy chain to the segment start */
                            ecs = n1.firstInEdge();
                            while ((ecs != null) && (ecs.source() != snode))
                            {
                                ecs = ecs.source().firstInEdge();
                            }
                            if (ecs != null)
                            {
                                bends.addFirst(graph.getSourcePointAbs(ecs));
                            }
                        }
                        if (sp != null)
                        {
                            bends.addLast(sp);
                        }
                        else
                        {
                            /* walk forward along the dummy chain to the segment end */
                            ecs = n1.firstOutEdge();
                            // Same walk forward over first out-edges until an edge enters tnode;
                            // that edge's target point is appended.
                            while ((ecs != null) && (ecs.target() != tnode))
                            {
                                ecs = ecs.target().firstOutEdge();
                            }
                            if (ecs != null)
                            {
                                bends.addLast(graph.getTargetPointAbs(ecs));
                            }
                        }

                        // Passing this layer's lower and upper limits the search to points inside
                        // the layer's extent.
                        graph.setCenter(n1,
                            interpolateAt(bends, lower[l], upper[l], contour),
                            contour);
                    }
                    else if (fl == 12)
                    {
                        // Flag 12 puts the node at the x of its root node's cluster bounds; flag
                        // 13 below uses that x plus the bounds' width.
                        ClusterData cn = state.clusterOf(inf.getRootNode());
                        graph.setCenter(n1, cn.bounds.x, contour);
                    }
                    else if (fl == 13)
                    {
                        ClusterData cn = state.clusterOf(inf.getRootNode());
                        graph.setCenter(n1, cn.bounds.x + cn.bounds.width, contour);
                    }
                    if (abort)
                    {
                        break EDGE_LABELS;
                    }
                }
                if (abort)
                {
                    break EDGE_LABELS;
                }
            }
        }

        // Orders nodes by center x, which for flagged nodes is the value just set, so the sorter
        // sees the placements made above.
        EdgeSorter es = new EdgeSorter();
        es.setComparator(new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                return DoubleCompare.compare(graph.getCenterX((Node2) o1),
                    graph.getCenterX((Node2) o2));
            }
        }
        );
        es.place(graph, layers, map, strategy);

        // Runs last, on the layers as the sorter left them.
        state.layoutRows(layers);
    }


    /**
     * Returns the x where a bend path crosses y = cy; lower and upper limit which interior points
     * are searched. The path must hold at least one point.
     */
    private static final double interpolateAt(BendList bends,
        double lower, double upper, double cy)
    {
        // With one or two points the path is a single line: interpolate on it, or take the mean x
        // when it is flat.
        if (bends.size() < 3)
        {
            Point2D2 p1 = (Point2D2) bends.first();
            Point2D2 p2 = (Point2D2) bends.last();
            if (p2.y != p1.y)
            {
                return p1.x + (p2.x - p1.x)
                    * ((cy - p1.y) / (p2.y - p1.y));
            }
            else
            {
                return (p1.x + p2.x) * 0.5;
            }
        }
        // lcs moves from the second point to the first later point with y not below lower,
        // stopping at the last point at the latest.
        ListCursor lcs = bends.headCursor().next();
        while ((lcs.next() != null)
            && (((Point2D2) lcs.current()).y < lower))
        {
            lcs = lcs.next();
        }
        // ucs moves from the point before last back to the first earlier point with y not above
        // upper, stopping at the first point at the latest.
        ListCursor ucs = bends.tailCursor().prev();
        while ((ucs.prev() != null) && (((Point2D2) ucs.current()).y > upper))
        {
            ucs = ucs.prev();
        }
        // When both scans stop on the same cursor, that point's x is the answer.
        if (ucs == lcs) return ((Point2D2) lcs.current()).x;
        // Starting from the point before lcs, advance to the first point with y not below cy; that
        // point and its predecessor form the crossing segment. Points (0,0), (10,20), (30,40),
        // (50,60) with lower 10, upper 50 and cy 30 stop at (30,40), and interpolating from
        // (10,20) gives x = 20.
        ListCursor ccs = lcs.prev();
        while ((ccs.next() != null) && (((Point2D2) ccs.current()).y < cy))
        {
            ccs = ccs.next();
        }
        if (ccs.prev() != null)
        {
            Point2D2 p1 = (Point2D2) ccs.prev().current();
            Point2D2 p2 = (Point2D2) ccs.current();
            if (p2.y != p1.y)
            {
                return p1.x + (p2.x - p1.x)
                    * ((cy - p1.y) / (p2.y - p1.y));
            }
            else
            {
                return (p1.x + p2.x) * 0.5;
            }
        }
        // Reached when ccs is the path's first point, which has no predecessor, so its x is
        // returned.
        return ((Point2D2) ccs.current()).x;
    }


}
