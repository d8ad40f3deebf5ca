package app.geom;

import app.base.BendList;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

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
        node(g, 0, 75, 100, 30);
        Node2 far = node(g, 250, 0, 40, 40);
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
        Node2 s = node(g, 0, 0, 60, 40), t = node(g, 200, 100, 40, 40);
        Edge e = g.createEdge(s, t);
        ValueMap styles = new ValueMap();
        PortStyleSource south = new PortStyleSource();
        south.add(PortOption.create(2), 1);
        styles.set(s, south);
        g.addDataProvider(PortStyleSource.NODE_KEY, styles);
        OrthogonalLayout layout = new OrthogonalLayout(new OrthogonalEdgeRouter());
        layout.setIncremental(true);

        layout.layoutGraph(g);

        Point2D2[] p = g.getPath(e).toArray();
        assertEquals(new Point2D2(0, 20), p[0], "the middle of the lower side");
        assertEquals(2, g.nodeCount(), "the helper nodes are gone");
        for (int i = 0; i + 1 < p.length; i++) {
            assertTrue(p[i].x == p[i + 1].x || p[i].y == p[i + 1].y, g.getPath(e).toString());
        }
        assertTrue(g.getBoundingBox(t).contains(p[p.length - 1]));
    }

    @Test
    void aRouteJoinedAtTheLeftOrRightBorderIsTheOneJoinedAtTheTopOrBottomTurned() throws Exception {
        Method insertBend = OrthogonalLayout.class.getDeclaredMethod("insertBend", Point2D2.class, BendList.class,
                BendList.class, Point2D2.class, int.class, boolean.class);
        insertBend.setAccessible(true);
        // The original route reaches the lower border (side 1) at (0, 50); the mirror route leaves it
        // outward to y 60 and turns to the node. With x and y swapped the lower border is the right one
        // (side 8); with y negated too, the upper border (side 2) is the left one (side 4).
        for (int[] sides : new int[][] {{1, 8, 1}, {2, 4, -1}}) {
            List<List<Point2D2>> joined = new ArrayList<>();
            for (boolean turned : new boolean[] {false, true}) {
                BendList bends = points(turned, sides[2], 100, 80, 30, 80, 30, 55);
                BendList mirror = points(turned, sides[2], 0, 60, -40, 60, -40, 0);
                insertBend.invoke(null, points(turned, sides[2], 0, 50).first(), bends, mirror,
                        points(turned, sides[2], 0, 20).first(), sides[turned ? 1 : 0], false);
                bends.addAll(mirror);
                joined.add(new ArrayList<>(bends));
            }
            List<Point2D2> turnedBack = new ArrayList<>();
            for (Point2D2 p : joined.get(1)) {
                turnedBack.add(new Point2D2(p.y, p.x));
            }
            assertEquals(joined.get(0), turnedBack, "side " + sides[1]);
        }
    }

    private static BendList points(boolean turned, int ySign, double... xy) {
        BendList points = new BendList();
        for (int i = 0; i < xy.length; i += 2) {
            points.add(turned ? new Point2D2(ySign * xy[i + 1], xy[i]) : new Point2D2(xy[i], ySign * xy[i + 1]));
        }
        return points;
    }

    private static Node2 node(LabelLayoutGraph g, double cx, double cy, double w, double h) {
        Node2 v = g.createNode();
        g.setSize(v, w, h);
        g.setCenter(v, cx, cy);
        return v;
    }
}
