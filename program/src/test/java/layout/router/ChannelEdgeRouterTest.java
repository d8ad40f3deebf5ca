package layout.router;

import app.base.Edge;
import app.base.Node2;
import app.dragdrop.GraphView;
import app.geom.Point2D2;
import layout.core.geom.RoutingConfig;
import org.junit.jupiter.api.Test;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The channel edge router on a small graph, through its settings, filter and path finders. */
class ChannelEdgeRouterTest {

    /**
     * The full path, end points included.
     */
    private static List<Point2D2> path(GraphView g, Edge e) {
        return Arrays.asList(g.getPath(e).toArray());
    }

    private static void assertOrthogonal(GraphView g, Edge... edges) {
        for (Edge e : edges) {
            List<Point2D2> p = path(g, e);
            for (int i = 0; i + 1 < p.size(); i++) {
                // Exact equality: every segment must be strictly horizontal or vertical.
                assertTrue(p.get(i).x == p.get(i + 1).x || p.get(i).y == p.get(i + 1).y, "segment " + i + " of " + p);
            }
        }
    }

    /** Whether a segment other than the first and last runs through the node's box. */
    private static boolean crosses(GraphView g, Edge e, Node2 n) {
        // getX and getY give the top-left corner, so A, made at (0, 0) and 40x20, is centered at
        // (20, 10).
        Rectangle2D box = new Rectangle2D.Double(g.getX(n), g.getY(n), g.getWidth(n), g.getHeight(n));
        List<Point2D2> p = path(g, e);
        for (int i = 0; i + 1 < p.size(); i++) {
            if (box.intersectsLine(p.get(i).x, p.get(i).y, p.get(i + 1).x, p.get(i + 1).y)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void bothPathFindersLeaveOrthogonalPathsAroundNodes() {
        for (String finder : new String[] {ChannelEdgeRouter.PATTERN_PATH_FINDER, ChannelEdgeRouter.SHORTESTPATH_PATH_FINDER}) {
            GraphView g = new GraphView();
            Node2 a = g.createLabeledNodeWithSize(0, 0, 40, 20, "A");
            Node2 b = g.createLabeledNodeWithSize(300, 200, 40, 20, "B");
            Node2 c = g.createLabeledNodeWithSize(0, 200, 40, 20, "C");
            // a node in the way of both one-bend paths from A to B
            Node2 blocker = g.createLabeledNodeWithSize(280, 0, 60, 30, "X");
            // Y spans y 110..150 on A's column, which blocks the path running down from A.
            Node2 blocker2 = g.createLabeledNodeWithSize(0, 110, 40, 40, "Y");
            Edge ab = g.createEdge(a, b), cb = g.createEdge(c, b), ac = g.createEdge(a, c);

            ChannelEdgeRouter router = new ChannelEdgeRouter();
            router.getSettings().getItem(ChannelEdgeRouter.PATHFINDER).setValue(finder);
            router.execute(g);

            assertOrthogonal(g, ab, cb, ac);
            assertTrue(path(g, ab).size() > 2, finder + ": A-B bends");
            assertFalse(crosses(g, ab, blocker), finder + ": " + path(g, ab));
            assertFalse(crosses(g, ab, blocker2), finder + ": " + path(g, ab));
            assertNull(g.getFilter(RoutingConfig.ROUTER_KEY), "the router's filter is gone afterwards");
        }
    }

    @Test
    void onlySelectedEdgesAreRoutedAndSharedChannelsAreSpread() {
        GraphView g = new GraphView();
        Node2 a = g.createLabeledNodeWithSize(0, 0, 40, 20, "A");
        Node2 b = g.createLabeledNodeWithSize(200, 200, 40, 20, "B");
        // nodes on the bends of both one-bend paths
        g.createLabeledNodeWithSize(200, 0, 40, 20, "X");
        g.createLabeledNodeWithSize(0, 200, 40, 20, "Y");
        // Two parallel selected edges and one unselected edge the other way.
        Edge e1 = g.createEdge(a, b), e2 = g.createEdge(a, b), untouched = g.createEdge(b, a);
        g.setEdgeSelected(e1, true);
        g.setEdgeSelected(e2, true);

        ChannelEdgeRouter router = new ChannelEdgeRouter();
        router.getSettings().getItem(ChannelEdgeRouter.SCOPE).setValue(ChannelEdgeRouter.SCOPE_SELECTED_EDGES);
        router.execute(g);

        assertOrthogonal(g, e1, e2);
        // The unselected edge keeps its straight line from B's center to A's center.
        assertEquals(List.of(new Point2D2(220, 210), new Point2D2(20, 10)), path(g, untouched));
        // both edges took the same pattern; the channel stage puts their middle segments the
        // minimum distance (10) apart
        List<Point2D2> p1 = path(g, e1), p2 = path(g, e2);
        // Four points mean two bends, since the corner nodes block both one-bend paths.
        assertEquals(4, p1.size());
        assertEquals(4, p2.size());
        // When points 1 and 2 share x, the middle segment is vertical and the gap is taken in x;
        // otherwise it is taken in y.
        double gap = p1.get(1).x == p1.get(2).x ? p2.get(1).x - p1.get(1).x : p2.get(1).y - p1.get(1).y;
        assertEquals(10, Math.abs(gap), 1e-9);
    }
}
