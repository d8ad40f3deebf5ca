package app.geom;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.base.ValueMap;
import app.graph.LabelLayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The bus router merges edges of one bus that share a trunk into one tree of edges. */
class BusRouterTest {

    @Test
    void edgesOfOneBusBecomeOneTree() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = node(g, 0, 0), b = node(g, 200, -100), c = node(g, 200, 0), d = node(g, 200, 100);
        // All three paths run along y = 0 from x 10 to x 100 and part there, so that stretch of 90
        // is the trunk they share.
        Edge ab = edge(g, a, b, 10, 0, 100, 0, 100, -100, 190, -100);
        Edge ac = edge(g, a, c, 10, 0, 190, 0);
        Edge ad = edge(g, a, d, 10, 0, 100, 0, 100, 100, 190, 100);
        ValueMap ids = new ValueMap(), made = new ValueMap();
        for (Edge e : new Edge[] {ab, ac, ad}) ids.set(e, "bus");

        // The one id "bus" in ids puts all three edges into a single bus.
        RouterSupport.Bus[] buses = RouterSupport.findBuses(g, new EdgeList(new Edge[] {ab, ac, ad}).edges(), ids);
        assertEquals(1, buses.length);
        BusRouter.routeInPlace(g, new EdgeList(new Edge[] {ab, ac, ad}).edges(), ids, made);

        List<Segment> segments = new ArrayList<>();
        Set<Node2> reached = new HashSet<>();
        double length = 0;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            assertEquals("bus", made.get(e), "each new edge knows its bus");
            reached.add(e.source());
            reached.add(e.target());
            for (SegmentIterator si = g.getPath(e).segments(); si.ok(); si.next()) {
                Segment s = si.segment();
                assertTrue(s.isHorizontal() || s.isVertical(), "axis-parallel: " + s);
                length += s.getLength();
                // Each new segment is checked against every earlier one, across all new edges, so
                // a stretch drawn by two different new edges fails too.
                for (Segment t : segments) {
                    assertFalse(overlap(s, t), "no stretch is drawn twice: " + s + " " + t);
                }
                segments.add(s);
            }
        }
        assertFalse(g.contains(ab) || g.contains(ac) || g.contains(ad), "the bus edges are replaced");
        assertTrue(reached.containsAll(List.of(a, b, c, d)));
        // trunk 90, straight on 90, two branches of 100 + 90
        assertEquals(560, length, 1e-6);
        // One edge fewer than nodes, as in a tree; the node count takes in any nodes the router
        // added.
        assertEquals(g.nodeCount() - 1, g.edgeCount(), "a tree");
    }

    /**
     * True only for collinear segments that share more than a point: (10, 0)-(100, 0) and (100,
     * 0)-(190, 0) give 100 < 100, false.
     */
    private static boolean overlap(Segment s, Segment t) {
        if (s.isHorizontal() && t.isHorizontal() && s.start().y == t.start().y) {
            return Math.max(Math.min(s.start().x, s.end().x), Math.min(t.start().x, t.end().x))
                    < Math.min(Math.max(s.start().x, s.end().x), Math.max(t.start().x, t.end().x));
        }
        if (s.isVertical() && t.isVertical() && s.start().x == t.start().x) {
            return Math.max(Math.min(s.start().y, s.end().y), Math.min(t.start().y, t.end().y))
                    < Math.min(Math.max(s.start().y, s.end().y), Math.max(t.start().y, t.end().y));
        }
        return false;
    }

    /**
     * Nodes are 20 square around their centers, so a's right side lies at x 10 and the left sides
     * of b, c and d at x 190, where the paths end.
     */
    private static Node2 node(LabelLayoutGraph g, double cx, double cy) {
        Node2 v = g.createNode();
        g.setSize(v, 20, 20);
        g.setCenter(v, cx, cy);
        return v;
    }

    /**
     * The coordinates come as x, y pairs in path order, source end first; an odd count runs past
     * the array.
     */
    private static Edge edge(LabelLayoutGraph g, Node2 s, Node2 t, double... xy) {
        Edge e = g.createEdge(s, t);
        BendList points = new BendList();
        for (int i = 0; i < xy.length; i += 2) points.add(new Point2D2(xy[i], xy[i + 1]));
        g.setPoints(e, points);
        return e;
    }
}
