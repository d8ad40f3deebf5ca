package app.geom;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.ValueMap;
import app.graph.LabelLayoutGraph;
import app.graph.OrthogonalLayout;
import app.graph.PortOption;
import app.graph.PortStyleSource;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Edges routed among placed nodes by the orthogonal edge router, their ends then spread along the
 * node sides by the orthogonal router over the free sights: every segment stays axis-parallel and
 * off every node box, and ends that met at one point are moved apart. The port layout moves an
 * end to the side its node offers and has the edge routed there anew.
 */
class OrthogonalRouterTest {

    @Test
    void routesAroundNodesAndSpreadsSharedEnds() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 s = node(g, 0, 0, 60, 20), t1 = node(g, -100, 150, 40, 20), t2 = node(g, 0, 150, 40, 20), t3 = node(g, 100, 150, 40, 20);
        // An obstacle without edges, from x -50 to 50 and y 60 to 90, right across the straight
        // drop from s to t2 at x 0.
        node(g, 0, 75, 100, 30);
        Node2 far = node(g, 250, 0, 40, 40);
        // a ends at far and b starts there, so both ends meet at one point until the router
        // spreads them.
        Edge a = g.createEdge(t3, far), b = g.createEdge(far, t1);
        g.createEdge(s, t1);
        g.createEdge(s, t2);
        g.createEdge(s, t3);
        OrthogonalRouter router = new OrthogonalRouter();
        router.setCoreLayouter(new OrthogonalEdgeRouter());
        router.setOption("addS", Boolean.TRUE);
        router.offset = 5;

        router.layoutGraph(g);

        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            for (SegmentIterator si = g.getPath(ec.edge()).segments(); si.ok(); si.next()) {
                Segment seg = si.segment();
                assertTrue(seg.isHorizontal() || seg.isVertical(), "axis-parallel: " + g.getPath(ec.edge()));
                // Every node box is checked, the edge's own end nodes included; only a crossing
                // through a box's inside fails, so a segment on a border or ending at one passes.
                for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                    Rect r = g.getBoundingBox(nc.node());
                    Point2D2 p = seg.start(), q = seg.end();
                    assertFalse(Math.max(p.x, q.x) > r.x && Math.min(p.x, q.x) < r.x + r.width
                            && Math.max(p.y, q.y) > r.y && Math.min(p.y, q.y) < r.y + r.height,
                            g.getPath(ec.edge()) + " crosses " + r);
                }
            }
        }
        // both edges at far leave and enter its lower side, no longer at one point
        assertNotEquals(g.getTargetPointAbs(a), g.getSourcePointAbs(b));
        assertTrue(g.getBoundingBox(far).contains(g.getTargetPointAbs(a)));
    }

    @Test
    void portLayoutLeavesByTheOfferedSideAndStaysOrthogonal() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // s spans y -20 to 20, so its lower side lies at y 20.
        Node2 s = node(g, 0, 0, 60, 40), t = node(g, 200, 100, 40, 40);
        Edge e = g.createEdge(s, t);
        ValueMap styles = new ValueMap();
        PortStyleSource south = new PortStyleSource();
        // The side s offers; the first path point, asserted below, shows it is the lower one.
        south.add(PortOption.create(2), 1);
        styles.set(s, south);
        g.addDataProvider(PortStyleSource.NODE_KEY, styles);
        OrthogonalLayout layout = new OrthogonalLayout(new OrthogonalEdgeRouter());
        layout.setIncremental(true);

        layout.layoutGraph(g);

        Point2D2[] p = g.getPath(e).toArray();
        assertEquals(new Point2D2(0, 20), p[0], "the middle of the lower side");
        assertEquals(2, g.nodeCount(), "the helper nodes are gone");
        // Each consecutive pair shares x or y, the end points included, so no slanted step is left
        // anywhere.
        for (int i = 0; i + 1 < p.length; i++) {
            assertTrue(p[i].x == p[i + 1].x || p[i].y == p[i + 1].y, g.getPath(e).toString());
        }
        assertTrue(g.getBoundingBox(t).contains(p[p.length - 1]));
    }

    private static Node2 node(LabelLayoutGraph g, double cx, double cy, double w, double h) {
        Node2 v = g.createNode();
        g.setSize(v, w, h);
        g.setCenter(v, cx, cy);
        return v;
    }
}
