/*
 * Static helpers that classify where points, neighbouring nodes and edge ends lie relative to a
 * node's bounding box, using the one-bit side codes declared below. Point and segment
 * classification compare coordinates against those bounds; region and neighbour selection build
 * the gap or filter the nodes lying fully beyond one side; the two dominant-side methods tally
 * votes per side from edge end positions and, in one case, from port candidates read through graph
 * providers plus a spread-based tie bonus. Side mapping helpers then invert a side or derive one
 * from a pair of points. The only state is a constant.
 */
package app.geom;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.Pair;
import app.base.Provider;
import app.geom.Point2D2;
import app.graph.BoundsValidator;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.PortOption;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * Has no instance state; every method reads the graph it is given and returns a fresh value.
 */
class OutcodeUtil
{
    // Side codes: 1 = top, 2 = bottom, 4 = right, 8 = left.
    // All four flags combined; returned when no single side applies.
    private static final byte ALL_SIDES = 15;

    /**
     * Classifies a point against the node's bounds and returns the first side it lies beyond, or
     * ALL_SIDES when it is inside.
     */
    public static byte pointOutcode(LayoutGraph graph, Node2 node, Point2D2 point)
    {
        NodeBounds2 bounds = graph.boundsOf(node);
        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        // X is tested before y, so a point both left of and above the box returns 8, not 1. Points
        // exactly on an edge count as inside.
        if (point.x < minX) return 8;
        if (point.x > maxX) return 4;
        if (point.y < minY) return 1;
        if (point.y > maxY) return 2;

        return ALL_SIDES;
    }

    /**
     * Uses the point's side relative to node to pick an axis, then reports on which side of the
     * point the bounds of otherNode lie. A point inside or on node's box matches no case and
     * yields ALL_SIDES.
     */
    public static byte segmentOutcode(LayoutGraph graph, Node2 node, Point2D2 point, Node2 otherNode)
    {
        NodeBounds2 bounds = graph.boundsOf(otherNode);
        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        switch (pointOutcode(graph, node, point))
        {
            case 1:
            case 2:
                // Example: point (50, 0) above node, otherNode spanning x 0..20. Both 0 and 20 are
                // below 50, so 8 is returned.
                if (minX < point.x && maxX < point.x) { return 8; }
                if (minX > point.x && maxX > point.x) { return 4; }
                if (maxY < point.y) { return 1; }
                if (minY > point.y) { return 2; }
                // falls through to the vertical checks

            case 8:
            case 4:
                // Reached directly for left/right points, or from the top/bottom cases once
                // otherNode overlaps the point's x. In that second path the other box also
                // overlaps the point's y, so nothing here matches and ALL_SIDES results.
                if (minY < point.y && maxY < point.y) { return 1; }
                if (minY > point.y && maxY > point.y) { return 2; }
                if (maxX < point.x) { return 8; }
                if (minX > point.x) { return 4; }
                break;
        }

        return ALL_SIDES;
    }

    /**
     * Returns the rectangle spanning the gap between node and the combined neighbour area on the
     * given side. Its extent along the side covers both shapes. Width or height comes out zero or
     * negative when the area does not lie beyond that side.
     */
    public static Rectangle2D sideRegion(LayoutGraph graph, Node2 node, NodeList2 neighbours, byte side)
    {
        // obstacles treated as a single combined rectangle
        Rectangle2D area = BoundsValidator.unionOf(graph, neighbours.cursor());
        Rectangle2D.Double region = new Rectangle2D.Double();

        // A side value other than 1, 2, 4 or 8 leaves the frame at its default, an empty rectangle
        // at the origin.
        switch (side)
        {
            case 1:
                // Example: node at (100, 200), size 50×30; area at (80, 50), size 40×100. The
                // frame is x 80, y 150, width max(150, 120) − 80 = 70, height 200 − 150 = 50.
                region.setFrame(Math.min(graph.nodeX(node), area.getX()),
                        area.getY() + area.getHeight(),
                        Math.max(graph.nodeX(node) + graph.nodeWidth(node), area.getX() + area.getWidth()) - Math.min(graph.nodeX(node), area.getX()),
                        graph.nodeY(node) - (area.getY() + area.getHeight())
                );
                break;

            case 2:
                region.setFrame(Math.min(graph.nodeX(node), area.getX()),
                        graph.nodeY(node) + graph.nodeHeight(node),
                        Math.max(graph.nodeX(node) + graph.nodeWidth(node), area.getX() + area.getWidth()) - Math.min(graph.nodeX(node), area.getX()),
                        area.getY() - (graph.nodeY(node) + graph.nodeHeight(node))
                );
                break;

            case 8:
                region.setFrame(area.getX() + area.getWidth(),
                        Math.min(area.getY(), graph.nodeY(node)),
                        graph.nodeX(node) - (area.getX() + area.getWidth()),
                        Math.max(graph.nodeY(node) + graph.nodeHeight(node), area.getY() + area.getHeight()) - Math.min(area.getY(), graph.nodeY(node))
                );
                break;

            case 4:
                region.setFrame(graph.nodeX(node) + graph.nodeWidth(node),
                        Math.min(area.getY(), graph.nodeY(node)),
                        area.getX() - (graph.nodeX(node) + graph.nodeWidth(node)),
                        Math.max(graph.nodeY(node) + graph.nodeHeight(node), area.getY() + area.getHeight()) - Math.min(area.getY(), graph.nodeY(node))
                );
                break;
        }

        return region;
    }

    /**
     * Returns, in cursor order, the neighbours whose bounds lie wholly beyond the given side with
     * at least slackLimit of clearance. An unknown side gives an empty list. A negative slackLimit
     * admits overlapping nodes.
     */
    public static NodeList2 selectNeighbours(LayoutGraph graph, Node2 node, NodeList2 neighbours, byte side, double slackLimit)
    {
        NodeBounds2 bounds = graph.boundsOf(node);

        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        NodeList2 results = new NodeList2();

        for (NodeCursor cursor = neighbours.cursor(); cursor.hasNext(); cursor.advance())
        {
            Node2 otherNode = cursor.next();
            NodeBounds2 otherBounds = graph.boundsOf(otherNode);

            switch (side)
            {
                case 1:
                    // Example: node top at y 100, slack 10. A neighbour is kept only if its bottom
                    // is at or above y 90.
                    if (minY - slackLimit >= otherBounds.getY() + otherBounds.getHeight())
                        results.add(otherNode);
                    break;

                case 2:
                    if (maxY + slackLimit <= otherBounds.getY())
                        results.add(otherNode);
                    break;

                case 8:
                    if (minX - slackLimit >= otherBounds.getX() + otherBounds.getWidth())
                        results.add(otherNode);
                    break;

                case 4:
                    if (maxX + slackLimit <= otherBounds.getX())
                        results.add(otherNode);
                    break;
            }
        }

        return results;
    }

    /**
     * Returns the side of the given node that faces most of the edges' far ends.
     * The flag chooses whether the source or the target of each edge is counted.
     */
    public static byte dominantSideWeighted(LayoutGraph graph, Node2 node, EdgeList edges, boolean outgoingFlag)
    {
        NodeBounds2 bounds = graph.boundsOf(node);
        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        /**
         *           [0]
         *
         *    [2]   NODE    [3]
         *    
         *           [1]
         */
        double[] sideNeighbourCount = new double[4];

        // Each far end is tested against all four sides independently. A node off a corner adds to
        // two counts, and one overlapping the box in both axes adds to none.
        for (EdgeCursor cursor = edges.cursor(); cursor.hasNext(); cursor.advance())
        {
            // With the flag set the target is counted, otherwise the source.
            Node2 otherNode = outgoingFlag ? cursor.edge().target() : cursor.edge().source();
            NodeBounds2 otherBounds = graph.boundsOf(otherNode);

            if (otherBounds.getY() + otherBounds.getHeight() < minY)
                ++sideNeighbourCount[0];

            if (otherBounds.getY() > maxY)
                ++sideNeighbourCount[1];

            if (otherBounds.getX() + otherBounds.getWidth() < minX)
                ++sideNeighbourCount[2];

            if (otherBounds.getX() > maxX)
                ++sideNeighbourCount[3];
        }

        // Strict greater-than means ties keep the earlier side in the order top, bottom, left,
        // right. An empty edge list leaves every count at zero and returns 1.
        int result = 1;
        double largestNumber = sideNeighbourCount[0];

        if (sideNeighbourCount[1] > largestNumber)
        {
            result = 2;
            largestNumber = sideNeighbourCount[1];
        }

        if (sideNeighbourCount[2] > largestNumber)
        {
            result = 8;
            largestNumber = sideNeighbourCount[2];
        }

        if (sideNeighbourCount[3] > largestNumber)
        {
            result = 4;
            largestNumber = sideNeighbourCount[3]; 
        }

        return (byte)result;
    }

    /**
     * Returns null when no provider exists, the edge has no value, or the collection is empty. If
     * every candidate is fixed, the first one is returned.
     */
    private static PortOption findLeadingCandidate(Edge path, boolean source, Digraph graph)
    {
        // Returns the first candidate that is not fixed,
        // or the first candidate if all of them are.

        Provider p = graph.getProvider(source ? PortOption.SOURCE_PORTS : PortOption.TARGET_PORTS);

        // The provider is looked up again on each call and keyed by the edge. A null from either
        // lookup means the edge carries no candidates.
        if (p == null || p.get(path) == null)
            return null;

        // Each element is cast to PortOption below, so a collection holding any other type throws
        // ClassCastException. "First" follows the collection's iteration order.
        Collection c = (Collection) p.get(path);
        if (c.isEmpty())
            return null;

        PortOption nf, ret = null;

        for (Object item : c)
        {
            nf = (PortOption) item;
            // The first element is remembered so it can be returned when no unfixed candidate
            // follows.
            if (ret == null) ret = nf;

            if (!nf.isFixed())
            {
                ret = nf;
                break;
            }
        }

        return ret;
    }

    /**
     * True when the candidate allows all four sides. Such a candidate gives no direction, so
     * dominantSide skips it.
     */
    private static boolean hasAllFlags(PortOption nf)
    {
        return nf.hasSide(4) && nf.hasSide(8) && nf.hasSide(1) && nf.hasSide(2);
    }

    /**
     * Returns the side of the given node that most of the edges and their candidates point to.
     */
    public static byte dominantSide(LayoutGraph graph, Node2 node, EdgeList edges)
    {
        NodeBounds2 bounds = graph.boundsOf(node);
        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        /**
         *           [0]
         *
         *    [2]   NODE    [3]
         *    
         *           [1]
         */
        double[] sidePathCount = new double[4];

        { // first see if there are some hints that can give us correct direction already
            // Only the first edge's target candidate is read. Its sides vote directly for the
            // matching sides of this node.
            PortOption nf = findLeadingCandidate(edges.firstEdge(), false, graph);

            if (nf != null && !hasAllFlags(nf))
            {
                if (nf.hasSide(1)) ++sidePathCount[0];
                if (nf.hasSide(2)) ++sidePathCount[1];
                if (nf.hasSide(8)) ++sidePathCount[2];
                if (nf.hasSide(4)) ++sidePathCount[3];
            }
        }

        for (EdgeCursor cursor = edges.cursor(); cursor.hasNext(); cursor.advance())
        {
            Edge edge = cursor.edge();

            {
                PortOption nf = findLeadingCandidate(edge, true, graph);

                if (nf != null && !hasAllFlags(nf))
                {
                    // Source candidates vote for the mirrored side. Example: a source candidate on
                    // side 2 adds to the top count [0], and one on side 4 adds to left [2].
                    if (nf.hasSide(2)) ++sidePathCount[0];
                    if (nf.hasSide(1)) ++sidePathCount[1];
                    if (nf.hasSide(4)) ++sidePathCount[2];
                    if (nf.hasSide(8)) ++sidePathCount[3];
                }
            }

            // The source node's position then adds geometric votes, with the same strict,
            // corner-counts-twice tests as dominantSideWeighted.
            Node2 otherNode = edge.source();
            NodeBounds2 otherBounds = graph.boundsOf(otherNode);

            if (otherBounds.getY() + otherBounds.getHeight() < minY)
                ++sidePathCount[0];

            if (otherBounds.getY() > maxY)
                ++sidePathCount[1];

            if (otherBounds.getX() + otherBounds.getWidth() < minX)
                ++sidePathCount[2];

            if (otherBounds.getX() > maxX)
                ++sidePathCount[3];
        }

        // Every other vote is a whole number, so the 0.5 bonus only settles ties between the two
        // axes. Example: top 2, left 2, vertically spread gives left 2.5 and right 0.5, so 8 wins.
        // Ties within an axis still fall to the top, bottom, left, right order.
        if (isVerticallySpread(graph, edges))
        { // probably LEFT/RIGHT side
            sidePathCount[2] += 0.5;
            sidePathCount[3] += 0.5;
        }
        else
        { // probably TOP/BOTTOM side
            sidePathCount[0] += 0.5;
            sidePathCount[1] += 0.5;
        }

        int result = 1;
        double largestNumber = sidePathCount[0];

        if (sidePathCount[1] > largestNumber)
        {
            result = 2;
            largestNumber = sidePathCount[1];
        }

        if (sidePathCount[2] > largestNumber)
        {
            result = 8;
            largestNumber = sidePathCount[2];
        }

        if (sidePathCount[3] > largestNumber)
        {
            result = 4;
            largestNumber = sidePathCount[3];
        }

        return (byte)result;
    }

    /**
     * Computes the centroid of all source centres, then sums squared deviations from it.
     * spreadVertical collects the x deviations and spreadHorizontal the y deviations. The result
     * is true when source centres differ more in y than in x.
     */
    static boolean isVerticallySpread(LayoutGraph graph, EdgeList paths)
    {
        double centroidX = 0.0;
        double centroidY = 0.0;

        for (EdgeCursor cursor = paths.cursor(); cursor.hasNext(); cursor.advance())
        {
            Edge edge = cursor.edge();
            centroidX += graph.centerX(edge.source());
            centroidY += graph.centerY(edge.source());
        }

        // With an empty list both loops do nothing, the sums stay 0.0, and the method returns
        // false.
        centroidX /= paths.size();
        centroidY /= paths.size();

        double spreadVertical = 0.0;
        double spreadHorizontal = 0.0;

        for (EdgeCursor cursor = paths.cursor(); cursor.hasNext(); cursor.advance())
        {
            double dx = centroidX - graph.centerX(cursor.edge().source());
            spreadVertical += dx * dx;
            double dy = centroidY - graph.centerY(cursor.edge().source());
            spreadHorizontal += dy * dy;
        }

        // Example: sources centred at (0, 0) and (0, 100) give centroid (0, 50). The x sum is 0
        // and the y sum is 2500 + 2500 = 5000, so the result is true.
        if (spreadHorizontal > spreadVertical) return true; else return false;
    }

    /**
     * Swaps top with bottom and left with right. Any other value, including ALL_SIDES, maps to
     * ALL_SIDES.
     */
    public static byte oppositeSide(byte side)
    {
        switch (side)
        {
            case 1:
                return 2;

            case 2:
                return 1;

            case 4:
                return 8;

            case 8:
                return 4;

            default: 
                return ALL_SIDES;
        }
    }

    /**
     * Uses exact double equality, so coordinates that differ only by rounding count as different.
     */
    public static boolean sameX(Point2D2 path1, Point2D2 path2)
    {
        return path1.x == path2.x;
    }

    public static boolean sameY(Point2D2 path1, Point2D2 path2)
    {
        return path1.y == path2.y;
    }

    /**
     * Expects the pair to hold two Point2D2 values. Equal x means a vertical pair, judged top or
     * bottom; otherwise left or right. Only the first point is compared with the node centre.
     */
    public static byte sideOfPair(LayoutGraph graph, Node2 node, Pair edgesOut)
    {
        final Point2D2 path1 = (Point2D2) edgesOut.get(0);
        final Point2D2 path2 = (Point2D2) edgesOut.get(1);

        if (path1.x == path2.x)
        { // probably TOP/BOTTOM side
            // Example: centre y 50 and points (10, 0) and (10, 100) give 1. A first point level
            // with the centre gives 2.
            return path1.y < graph.centerY(node) ? (byte) 1 : (byte) 2;
        }
        else
        { // probably LEFT/RIGHT side
            return path1.x < graph.centerX(node) ? (byte) 8 : (byte) 4;
        }
    }
}
