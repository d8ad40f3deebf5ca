package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.geom.Point2D2;
import app.graph.LabelLayoutGraph;
import app.graph.LabelPath;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Self-loops: set aside while the layers are made, room kept beside their node, laid around it afterwards. */
class SelfLoopTest {

    @Test
    void loopsAreSetAsideGetRoomAndAreLaidNestedAroundTheUpperRightCorner() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = g.createNode(), b = g.createNode();
        g.setSize(a, 40, 20);
        g.setLocation(a, 100, 100);
        g.setSize(b, 30, 30);
        // a spans (100, 100) to (140, 120); two self-loops on a, created inner first.
        Edge inner = g.createEdge(a, a), outer = g.createEdge(a, a);
        g.createEdge(a, b);
        LayoutDataMap data = new LayoutDataMap();
        Layers layers = new Layers(data);
        EdgeRouter router = new EdgeRouter();

        // Self-loops are taken out so that the layering does not see them.
        router.collectEdges(g);
        assertFalse(g.contains(inner));
        new LongestPathLayerer(new app.layout.LayerSorter()).processLayers(g, layers, data);
        assertEquals(2, layers.size());
        // The loops return before the spacing and routing, which need them.
        router.restoreEdges(g);
        assertTrue(g.contains(inner));

        IncrementalLayouter spacing = new IncrementalLayouter();
        spacing.prepare(g, layers, data);
        // two loops: margin 10 and a gap of 15 each, more than the 30 that two plain nodes keep
        assertEquals(40, spacing.computeSeparation(g, layers.getNode(0), data, a, b), 1e-9);
        // b has no loops and keeps the plain 30.
        assertEquals(30, spacing.computeSeparation(g, layers.getNode(0), data, b, b), 1e-9);
        spacing.finish(g, layers, data);

        router.routeEdges(g, data);
        router.routeAll(g, layers, data);
        router.shiftBends(g, layers, data);

        for (Edge loop : new Edge[] {inner, outer}) {
            // leaves the right side, comes back through the top
            assertEquals(20, g.getSourcePoint(loop).x, 1e-9);
            assertEquals(-10, g.getTargetPoint(loop).y, 1e-9);
        }
        LabelPath in = g.getEdgeLayout(inner), out = g.getEdgeLayout(outer);
        assertEquals(3, in.pointCount());
        // The inner bend lies 10 beyond the right border and 10 above the top; the outer one a
        // further 15 out on both.
        assertEquals(new Point2D2(150, 90), in.getPoint(1));
        assertEquals(new Point2D2(165, 75), out.getPoint(1));
    }
}
