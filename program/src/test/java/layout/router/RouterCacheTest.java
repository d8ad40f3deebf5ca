package layout.router;

import app.base.Edge;
import app.base.Node2;
import app.dragdrop.GraphView;
import app.geom.Point2D2;
import layout.core.geom.RoutingConfig;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A router's run through its cache: on a working copy of the view, written back. */
class RouterCacheTest {

    @Test
    void refreshRoutesACopyAndWritesItBack() {
        GraphView g = new GraphView();
        Node2 a = g.createLabeledNodeWithSize(0, 0, 40, 20, "A");
        Node2 b = g.createLabeledNodeWithSize(200, 200, 40, 20, "B");
        Edge e = g.createEdge(a, b);
        ChannelEdgeRouter router = new ChannelEdgeRouter();
        // After prepare, the router is active but paused until a refresh.
        router.prepare(g);
        assertTrue(router.isActive());
        assertTrue(router.isPaused());

        // The run goes on a working copy of the view; the path is read back from g.
        router.refreshWith(new RoutingConfig(), false);

        assertFalse(router.isActive());
        assertFalse(router.isOpen());
        List<Point2D2> p = Arrays.asList(g.getPath(e).toArray());
        assertEquals(3, p.size(), p.toString());
        // The ends are the node centers, (20, 10) and (220, 210).
        assertEquals(new Point2D2(20, 10), p.get(0));
        assertEquals(new Point2D2(220, 210), p.get(2));
        // One bend, at either (20, 210) or (220, 10).
        assertTrue(p.get(1).x == 20 || p.get(1).x == 220, p.toString());
    }
}
