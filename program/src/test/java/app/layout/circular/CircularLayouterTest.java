package app.layout.circular;

import app.base.Node2;
import app.base.ValueMap;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The circular layouter: a cycle on one circle without overlaps; grouped nodes joined while the layout runs. */
class CircularLayouterTest {

    /**
     * n nodes of width 30, 35, 40 and so on; edge i -> (i + 1) % n closes the ring, so n must be
     * at least 1.
     */
    private static List<Node2> cycle(LayoutGraph g, int n) {
        List<Node2> nodes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Node2 v = g.createNode();
            g.setSize(v, 30 + 5 * i, 20);
            nodes.add(v);
        }
        for (int i = 0; i < n; i++) g.createEdge(nodes.get(i), nodes.get((i + 1) % n));
        return nodes;
    }

    /**
     * Strict comparisons: boxes that only touch do not count as overlapping.
     */
    private static boolean overlap(LayoutGraph g, Node2 a, Node2 b) {
        return g.getX(a) < g.getX(b) + g.getWidth(b) && g.getX(b) < g.getX(a) + g.getWidth(a)
                && g.getY(a) < g.getY(b) + g.getHeight(b) && g.getY(b) < g.getY(a) + g.getHeight(a);
    }

    /**
     * The circle is derived from the first three centres, so this needs at least three nodes, not
     * on one line.
     */
    private static void assertOnOneCircle(LayoutGraph g, List<Node2> nodes, double radius) {
        // the centre of the circle through the first three centres
        double ax = g.getCenterX(nodes.get(0)), ay = g.getCenterY(nodes.get(0));
        double bx = g.getCenterX(nodes.get(1)), by = g.getCenterY(nodes.get(1));
        double qx = g.getCenterX(nodes.get(2)), qy = g.getCenterY(nodes.get(2));
        // Zero when the three centres lie on one line; the divisions below then give no finite
        // centre.
        double d = 2 * (ax * (by - qy) + bx * (qy - ay) + qx * (ay - by));
        double cx = ((ax * ax + ay * ay) * (by - qy) + (bx * bx + by * by) * (qy - ay) + (qx * qx + qy * qy) * (ay - by)) / d;
        double cy = ((ax * ax + ay * ay) * (qx - bx) + (bx * bx + by * by) * (ax - qx) + (qx * qx + qy * qy) * (bx - ax)) / d;
        double r0 = Math.hypot(ax - cx, ay - cy);
        assertEquals(radius, r0, 1e-6);
        for (Node2 v : nodes)
            assertEquals(r0, Math.hypot(g.getCenterX(v) - cx, g.getCenterY(v) - cy), 1e-6, "node " + v.index() + " on the circle");
        for (int i = 0; i < nodes.size(); i++)
            for (int j = i + 1; j < nodes.size(); j++)
                assertFalse(overlap(g, nodes.get(i), nodes.get(j)), i + " overlaps " + j);
    }

    @Test
    void aCycleGoesOnOneCircleWithoutOverlaps() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        List<Node2> nodes = cycle(g, 8);
        CircularLayouter layouter = new CircularLayouter();
        layouter.layoutGraph(g);
        // Under the automatic radius the value is known only after the layout.
        double r = layouter.getUsedRadius();
        assertTrue(r > 0);
        assertOnOneCircle(g, nodes, r);

        // a fixed radius puts the nodes at equal angles on a circle of that radius
        LabelLayoutGraph h = new LabelLayoutGraph();
        List<Node2> fixed = cycle(h, 6);
        CircularLayouter l2 = new CircularLayouter();
        l2.setAutomaticRadius(false);
        l2.setRadius(300);
        l2.layoutGraph(h);
        // Compared exactly: with the automatic radius off, the given radius is used as it is.
        assertEquals(300, l2.getUsedRadius());
        assertOnOneCircle(h, fixed, 300);
    }

    @Test
    void groupedNodesAreJoinedOnlyWhileTheDelegateRuns() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.createEdge(a, b);
        // a and c share group "x"; b has none and stays joined to a only by its own edge.
        ValueMap.Nodes groups = new ValueMap.Nodes(null);
        groups.set(a, "x");
        groups.set(c, "x");
        g.setDataProvider(CircularLayoutSupport.BYTECODE_ICON, groups);
        int[] seen = new int[1];
        AbstractLabelLayouter delegate = new AbstractLabelLayouter() {
            public boolean accepts(LayoutGraph graph) { return true; }

            public void layoutGraph(LayoutGraph graph) {
                // 2 = the edge a -> b plus the one joining c to a.
                seen[0] = graph.edgeCount();
                // Only a positive radius at the end shows that the circular core ran.
                layoutCore(graph);
            }
        };
        NodeGroupConnector connector = new NodeGroupConnector(delegate);
        CircularLayouter circular = new CircularLayouter();
        connector.setCoreLayouter(circular);
        connector.layoutGraph(g);
        assertEquals(2, seen[0], "c joined to a while the delegate runs");
        // After the run only the original edge a -> b is left.
        assertEquals(1, g.edgeCount());
        assertNotNull(a.getEdgeTo(b));
        assertTrue(circular.getUsedRadius() > 0);
    }
}
