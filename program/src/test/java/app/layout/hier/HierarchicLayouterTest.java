package app.layout.hier;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.ValueMap;
import app.geom.Point2D2;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The layered layouter: layers in each orientation, reversed edges, orders with few crossings, layers and orders kept from a drawing. */
class HierarchicLayouterTest {

    private static Node2 node(LayoutGraph g, double w, double h) {
        Node2 v = g.createNode();
        g.setSize(v, w, h);
        return v;
    }

    /**
     * Distance of p along the direction of flow, as a dot product.
     */
    private static double along(Point2D2 p, double[] dir) { return p.x * dir[0] + p.y * dir[1]; }

    /**
     * The border counts, with 1e-6 of slack for rounding.
     */
    private static boolean onBox(LayoutGraph g, Node2 v, Point2D2 p) {
        double e = 1e-6;
        return p.x >= g.getX(v) - e && p.x <= g.getX(v) + g.getWidth(v) + e && p.y >= g.getY(v) - e && p.y <= g.getY(v) + g.getHeight(v) + e;
    }

    @Test
    void aGraphWithOneCycleIsLaidOutInEachOrientation() {
        // dirs[o] is the direction of flow this test expects for orientation o.
        double[][] dirs = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};
        for (byte o = 0; o < 4; o++) {
            LabelLayoutGraph g = new LabelLayoutGraph();
            Node2 a = node(g, 60, 30), b = node(g, 40, 40), c = node(g, 80, 20), d = node(g, 50, 30), e = node(g, 30, 30);
            g.createEdge(a, b);
            g.createEdge(a, c);
            g.createEdge(b, d);
            g.createEdge(c, d);
            g.createEdge(a, d);
            g.createEdge(d, e);
            // e -> a closes the cycle a -> d -> e -> a; c -> c is a self-loop.
            Edge back = g.createEdge(e, a), loop = g.createEdge(c, c);
            HierarchicLayouter layouter = new HierarchicLayouter();
            layouter.setOrientation(o);
            layouter.layoutGraph(g);

            double[] dir = dirs[o];
            assertEquals(5, g.nodeCount());
            assertEquals(8, g.edgeCount());
            // Edges reversed for the layout keep their source afterwards.
            assertSame(e, back.source());
            for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
                Edge edge = ec.edge();
                List<Object> points = List.of(g.getPathList(edge).toArray());
                Point2D2 first = (Point2D2) points.get(0), last = (Point2D2) points.get(points.size() - 1);
                assertTrue(onBox(g, edge.source(), first) && onBox(g, edge.target(), last), "ends on the boxes, orientation " + o);
                if (edge == loop) {
                    // A loop needs at least one bend, and every bend lies outside c.
                    assertTrue(points.size() >= 3);
                    for (Object p : points.subList(1, points.size() - 1)) {
                        assertFalse(onBox(g, c, (Point2D2) p), "loop bends outside its node, orientation " + o);
                    }
                } else if (edge == back) {
                    // The reversed edge runs against the flow.
                    assertTrue(along(last, dir) < along(first, dir), "reversed edge, orientation " + o);
                } else {
                    // Every other edge moves forward along the flow at each bend, with 1e-9 of
                    // slack, and ends strictly further on.
                    for (int i = 1; i < points.size(); i++) {
                        assertTrue(along((Point2D2) points.get(i), dir) >= along((Point2D2) points.get(i - 1), dir) - 1e-9,
                                "edge " + edge.source().index() + "->" + edge.target().index() + " follows orientation " + o);
                    }
                    assertTrue(along(last, dir) > along(first, dir));
                }
            }
            // b and c share a layer: both follow a and both lead to d.
            assertEquals(along(g.getCenter(b), dir), along(g.getCenter(c), dir), 1e-9);
            assertTrue(along(g.getCenter(a), dir) < along(g.getCenter(b), dir));
            assertTrue(along(g.getCenter(c), dir) < along(g.getCenter(d), dir));
            assertTrue(along(g.getCenter(d), dir) < along(g.getCenter(e), dir));
            Node2[] all = {a, b, c, d, e};
            for (int i = 0; i < all.length; i++) {
                for (int j = i + 1; j < all.length; j++) {
                    Node2 u = all[i], v = all[j];
                    // Boxes that only touch count as apart.
                    boolean apart = g.getX(u) + g.getWidth(u) <= g.getX(v) || g.getX(v) + g.getWidth(v) <= g.getX(u)
                            || g.getY(u) + g.getHeight(u) <= g.getY(v) || g.getY(v) + g.getHeight(v) <= g.getY(u);
                    assertTrue(apart, "nodes " + i + " and " + j + " overlap, orientation " + o);
                }
            }
        }
    }

    @Test
    void theOrderOfALayerFollowsItsNeighboursSoNoEdgesCross() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // a1 leads to b2 and a2 to b1, so no crossing means b1 and b2 stand in the opposite order
        // of their names.
        Node2 a1 = node(g, 30, 30), a2 = node(g, 30, 30), b1 = node(g, 30, 30), b2 = node(g, 30, 30), r = node(g, 30, 30);
        g.createEdge(r, a1);
        g.createEdge(r, a2);
        g.createEdge(a1, b2);
        g.createEdge(a2, b1);
        new HierarchicLayouter().layoutGraph(g);

        assertEquals(g.getCenterX(a1) < g.getCenterX(a2), g.getCenterX(b2) < g.getCenterX(b1));
        // The chain a1 -> b2 ends up in one straight line.
        assertEquals(g.getCenterX(a1), g.getCenterX(b2), 1e-6);
        // Centres at least 60 apart: widths of 30 leave a gap of at least 30.
        assertTrue(Math.abs(g.getCenterX(a1) - g.getCenterX(a2)) >= 30 + 30 - 1e-6);
    }

    @Test
    void fromASketchTheLayersAndOrdersOfTheDrawingStayAndNewNodesAreAdded() {
        for (boolean sketch : new boolean[] {false, true}) {
            LabelLayoutGraph g = new LabelLayoutGraph();
            Node2 r = node(g, 30, 30), x = node(g, 30, 30), y = node(g, 30, 30), z = node(g, 30, 30), n = node(g, 30, 30);
            // The drawing runs left to right: r, then x and y at x 100 with y above, then z; n has
            // no place and is marked new.
            g.setCenter(r, 0, 100);
            g.setCenter(x, 100, 200);
            g.setCenter(y, 100, 0);
            g.setCenter(z, 300, 100);
            g.createEdge(r, x);
            g.createEdge(r, y);
            g.createEdge(r, z);
            g.createEdge(n, z);
            ValueMap isNew = new ValueMap();
            isNew.setBool(n, true);
            g.addDataProvider(LayeringKeys.INCREMENTAL_NODES_KEY, isNew);
            HierarchicLayouter layouter = new HierarchicLayouter();
            layouter.setFromSketch(sketch);
            layouter.setOrientation(HierarchicLayouter.LEFT_TO_RIGHT);
            layouter.layoutGraph(g);
            // drawn left to right: y above x in one layer, z a layer further; else x, y, z share a layer in the order made
            assertEquals(sketch, g.getCenterY(y) < g.getCenterY(x));
            assertEquals(sketch, g.getCenterX(z) > g.getCenterX(x));
            // In both modes the new node n comes before its successor z.
            assertTrue(g.getCenterX(n) < g.getCenterX(z));
        }
    }
}
