package app.layout.seriesparallel;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.geom.Point2D2;
import app.graph.GraphLayout;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import app.graph.base.GraphException;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The series-parallel layouter: branches side by side between their ends, every edge pointing down; other graphs refused. */
class SeriesParallelLayouterTest {

    private static Node2 node(LayoutGraph g, double w) {
        Node2 v = g.createNode();
        g.setSize(v, w, 30);
        return v;
    }

    /**
     * Each edge must leave the bottom of its source, enter the top of its target, never climb, and
     * use only horizontal or vertical segments.
     */
    private static void assertEdgesPointDown(LayoutGraph g) {
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            List<Object> pts = List.of(g.getPathList(e).toArray());
            assertEquals(g.getY(e.source()) + g.getHeight(e.source()), ((Point2D2) pts.get(0)).y, 1e-6, "leaves the bottom of " + e);
            assertEquals(g.getY(e.target()), ((Point2D2) pts.get(pts.size() - 1)).y, 1e-6, "enters the top of " + e);
            for (int i = 1; i < pts.size(); i++) {
                Point2D2 p = (Point2D2) pts.get(i - 1), q = (Point2D2) pts.get(i);
                // A small tolerance lets level runs with rounding noise pass.
                assertTrue(q.y >= p.y - 1e-9, "edge " + e + " runs down");
                // This comparison is exact: a segment must be exactly horizontal or exactly
                // vertical.
                assertTrue(p.x == q.x || p.y == q.y, "edge " + e + " has straight segments");
            }
        }
    }

    /**
     * s reaches t by three routes: through a, through b and c, and the direct edge, which is a
     * branch with no nodes.
     */
    @Test
    void branchesGoSideBySideBetweenTheirEnds() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 s = node(g, 40), a = node(g, 60), b = node(g, 30), c = node(g, 50), t = node(g, 40);
        g.createEdge(s, a);
        g.createEdge(a, t);
        g.createEdge(s, b);
        g.createEdge(b, c);
        g.createEdge(c, t);
        Edge direct = g.createEdge(s, t);
        SeriesParallelLayouter layouter = new SeriesParallelLayouter();
        // The static check and the instance's accepts must agree before layoutGraph runs.
        assertTrue(SeriesParallelLayouter.isSeriesParallel(g));
        assertTrue(layouter.accepts(g));
        layouter.layoutGraph(g);

        // The layout leaves node and edge counts unchanged.
        assertEquals(5, g.nodeCount());
        assertEquals(6, g.edgeCount());
        // the branches start on one level, side by side, between s and t
        assertEquals(g.getY(a), g.getY(b), 1e-6);
        assertTrue(g.getX(a) + g.getWidth(a) < g.getX(b) || g.getX(b) + g.getWidth(b) < g.getX(a), "a and b side by side");
        assertEquals(g.getCenterX(b), g.getCenterX(c), 1e-6);
        assertTrue(g.getY(c) > g.getY(b) + g.getHeight(b));
        for (Node2 v : new Node2[] {a, b, c}) {
            assertTrue(g.getY(v) > g.getY(s) + g.getHeight(s) && g.getY(v) + g.getHeight(v) < g.getY(t));
        }
        assertEquals(g.getCenterX(s), g.getCenterX(t), 1e-6);
        assertEdgesPointDown(g);
        // the direct edge runs in a column of its own, beside both branches
        List<Object> pts = List.of(g.getPathList(direct).toArray());
        // The test reads the third path point as lying in the direct edge's own column.
        double column = ((Point2D2) pts.get(2)).x;
        for (Node2 v : new Node2[] {a, b, c}) {
            assertFalse(column >= g.getX(v) && column <= g.getX(v) + g.getWidth(v), "column clear of " + v);
        }
    }

    /**
     * c1 and c2 have widths 70 and 20, so their parallel part is lopsided. b and d must still
     * share a centre that lies between them.
     */
    @Test
    void nestedPartsAddTheirPlacesUp() {
        // s -> a -> t beside s -> b -> (c1 | c2) -> d -> t: a parallel part inside a series inside a parallel
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 s = node(g, 40), a = node(g, 40), b = node(g, 40), c1 = node(g, 70), c2 = node(g, 20), d = node(g, 40), t = node(g, 40);
        g.createEdge(s, a);
        g.createEdge(a, t);
        g.createEdge(s, b);
        g.createEdge(b, c1);
        g.createEdge(b, c2);
        g.createEdge(c1, d);
        g.createEdge(c2, d);
        g.createEdge(d, t);
        new SeriesParallelLayouter().layoutGraph(g);

        assertEquals(g.getY(c1), g.getY(c2), 1e-6);
        assertTrue(g.getX(c1) + g.getWidth(c1) < g.getX(c2) || g.getX(c2) + g.getWidth(c2) < g.getX(c1), "c1 and c2 side by side");
        assertEquals(g.getCenterX(b), g.getCenterX(d), 1e-6);
        double lo = Math.min(g.getCenterX(c1), g.getCenterX(c2)), hi = Math.max(g.getCenterX(c1), g.getCenterX(c2));
        assertTrue(lo < g.getCenterX(b) && g.getCenterX(b) < hi, "c1 and c2 spread below b");
        assertTrue(g.getY(b) < g.getY(c1) && g.getY(c1) < g.getY(d) && g.getY(d) < g.getY(t));
        Node2[] all = {s, a, b, c1, c2, d, t};
        // Every pair of node boxes is checked for overlap; touching sides count as apart.
        for (int i = 0; i < all.length; i++)
            for (int j = i + 1; j < all.length; j++) {
                Node2 p = all[i], q = all[j];
                boolean apart = g.getX(p) + g.getWidth(p) <= g.getX(q) || g.getX(q) + g.getWidth(q) <= g.getX(p)
                        || g.getY(p) + g.getHeight(p) <= g.getY(q) || g.getY(q) + g.getHeight(q) <= g.getY(p);
                assertTrue(apart, p + " and " + q + " apart");
            }
        assertEdgesPointDown(g);
    }

    @Test
    void twoNodesAndGraphsThatAreNotSeriesParallel() {
        LabelLayoutGraph two = new LabelLayoutGraph();
        Node2 u = node(two, 40), v = node(two, 80);
        two.createEdge(u, v);
        new SeriesParallelLayouter().layoutGraph(two);
        // Both nodes are 30 high, so v's top lies one node height plus the layer gap below u's
        // top.
        assertEquals(30 + new SeriesParallelLayouter().getLayerGap(), two.getY(v) - two.getY(u), 1e-6);
        assertEdgesPointDown(two);

        // the bridge: s -> a, s -> b, a -> b, a -> t, b -> t
        LabelLayoutGraph bridge = new LabelLayoutGraph();
        Node2 s = node(bridge, 30), a = node(bridge, 30), b = node(bridge, 30), t = node(bridge, 30);
        bridge.createEdge(s, a);
        bridge.createEdge(s, b);
        bridge.createEdge(a, b);
        bridge.createEdge(a, t);
        bridge.createEdge(b, t);
        SeriesParallelLayouter layouter = new SeriesParallelLayouter();
        // The bridge is the smallest graph that is not series-parallel. Both checks must refuse
        // it, and layoutGraph must throw.
        assertFalse(SeriesParallelLayouter.isSeriesParallel(bridge));
        assertFalse(layouter.accepts(bridge));
        assertThrows(GraphException.class, () -> layouter.layoutGraph(bridge));
        // A refused layout leaves the edges in place.
        assertEquals(5, bridge.edgeCount());
    }

    /**
     * Laid out through a GraphLayout over a backing graph, the same three nodes and two edges must
     * remain.
     */
    @Test
    void aLayoutGraphOverABackingGraphKeepsItsNodesAndEdges() {
        LabelLayoutGraph backing = new LabelLayoutGraph();
        Node2 s = node(backing, 40), a = node(backing, 60), t = node(backing, 40);
        backing.createEdge(s, a);
        backing.createEdge(a, t);
        GraphLayout layout = new GraphLayout(backing);
        new SeriesParallelLayouter().layoutGraph(layout);
        assertEquals(3, layout.nodeCount());
        assertEquals(2, layout.edgeCount());
        assertEdgesPointDown(layout);
    }
}
