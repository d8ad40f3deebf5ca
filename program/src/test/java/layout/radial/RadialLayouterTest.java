package layout.radial;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.ValueMap;
import app.geom.Point2D2;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The radial layouter: a tree on rings around its root, children one ring out; edges outside the tree kept. */
class RadialLayouterTest {

    /**
     * Every node is 30x20, so a center distance above 30 means the boxes cannot share a center
     * column.
     */
    private static Node2 node(LayoutGraph g) {
        Node2 v = g.createNode();
        g.setSize(v, 30, 20);
        return v;
    }

    private static double dist(LayoutGraph g, Node2 a, Node2 b) {
        return Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
    }

    @Test
    void aTreeGoesOnRingsAroundItsRoot() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 root = node(g);
        List<Node2> ring1 = new ArrayList<>(), ring2 = new ArrayList<>();
        // A root, 3 children and 2 grandchildren each: 10 nodes and 9 tree edges.
        for (int i = 0; i < 3; i++) {
            Node2 c = node(g);
            g.createEdge(root, c);
            ring1.add(c);
            for (int j = 0; j < 2; j++) {
                Node2 d = node(g);
                g.createEdge(c, d);
                ring2.add(d);
            }
        }
        // an edge back to the root: put aside while the tree is laid out, then back in
        Edge extra = g.createEdge(ring2.get(5), root);
        RadialLayouter layouter = new RadialLayouter();
        // the root is the node marked under the layouter's key
        ValueMap.Nodes marked = new ValueMap.Nodes(null);
        marked.setBool(root, true);
        g.setDataProvider(layouter.getDataProviderKey(), marked);
        layouter.setCenterNodePolicy(RadialLayouter.CENTER_POLICY_THREE);
        layouter.layoutGraph(g);

        assertEquals(10, g.nodeCount());
        // The 9 tree edges plus the extra edge.
        assertEquals(10, g.edgeCount());
        assertTrue(g.contains(extra));
        double r1 = dist(g, root, ring1.get(0)), r2 = dist(g, root, ring2.get(0));
        // The second ring must lie more than 50 beyond the first.
        assertTrue(r1 > 0 && r2 > r1 + 50, r1 + " " + r2);
        for (Node2 c : ring1) assertEquals(r1, dist(g, root, c), 1e-6);
        for (Node2 d : ring2) assertEquals(r2, dist(g, root, d), 1e-6);
        // children lie in the sector of their parent: nearer to it than to the other ring-1 nodes
        for (Node2 d : ring2) {
            Node2 parent = d.firstInEdge().source();
            for (Node2 c : ring1) if (c != parent) assertTrue(dist(g, d, parent) < dist(g, d, c));
        }
        List<Node2> all = new ArrayList<>(ring1);
        all.addAll(ring2);
        all.add(root);
        // Every pair, the root included, must be more than one node width apart.
        for (int i = 0; i < all.size(); i++)
            for (int j = i + 1; j < all.size(); j++)
                assertTrue(dist(g, all.get(i), all.get(j)) > 30, "nodes " + i + " and " + j + " apart");
        // edges start and end at their nodes
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Only the x of the first point and the y of the last point are checked against the
            // node centers.
            List<Object> pts = List.of(g.getPathList(e).toArray());
            assertEquals(g.getCenterX(e.source()), ((Point2D2) pts.get(0)).x, 1e-6);
            assertEquals(g.getCenterY(e.target()), ((Point2D2) pts.get(pts.size() - 1)).y, 1e-6);
        }
    }

    @Test
    void longestPathLayeringRoutesALongEdgeAcrossTheRings() {
        for (byte routing : new byte[] {RadialLayouter.ROUTING_FIVE, RadialLayouter.ROUTING_ONE}) {
            LabelLayoutGraph g = new LabelLayoutGraph();
            // With the chain a-b-c-d beside a-e, longest-path layering puts d three rings out, so
            // a-d crosses the rings of b and c.
            Node2 a = node(g), b = node(g), c = node(g), d = node(g), e = node(g);
            g.createEdge(a, b);
            g.createEdge(b, c);
            g.createEdge(c, d);
            g.createEdge(a, e);
            Edge longEdge = g.createEdge(a, d);
            RadialLayouter layouter = new RadialLayouter();
            layouter.setLayeringStrategy(RadialLayouter.LAYERING_ONE);
            layouter.setEdgeRoutingStrategy(routing);
            layouter.layoutGraph(g);

            double rb = dist(g, a, b), rc = dist(g, a, c), rd = dist(g, a, d);
            assertEquals(rb, dist(g, a, e), 1e-6);
            assertTrue(rb > 0 && rc > rb && rd > rc, rb + " " + rc + " " + rd);
            List<Object> pts = List.of(g.getPathList(longEdge).toArray());
            // Two end points plus a bend on each of the two rings crossed.
            assertTrue(pts.size() >= 4, "a bend on each ring crossed, routing " + routing);
            for (Object o : pts) {
                Point2D2 p = (Point2D2) o;
                // No point of the route may go beyond d's ring.
                assertTrue(Math.hypot(p.x - g.getCenterX(a), p.y - g.getCenterY(a)) <= rd + 1e-6);
            }
        }
    }

    @Test
    void twoTreesShareOneCentre() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // Two roots with two children each and no edge between the trees.
        Node2 r1 = node(g), r2 = node(g);
        List<Node2> outer = new ArrayList<>();
        for (Node2 r : new Node2[] {r1, r2})
            for (int i = 0; i < 2; i++) {
                Node2 c = node(g);
                g.createEdge(r, c);
                outer.add(c);
            }
        new RadialLayouter().layoutGraph(g);

        // the centre of the circle through three of the children; the roots lie on a ring inside theirs
        double ax = g.getCenterX(outer.get(0)), ay = g.getCenterY(outer.get(0));
        double bx = g.getCenterX(outer.get(1)), by = g.getCenterY(outer.get(1));
        double qx = g.getCenterX(outer.get(2)), qy = g.getCenterY(outer.get(2));
        // Circumcenter of three points; d is 0 when they are collinear.
        double d = 2 * (ax * (by - qy) + bx * (qy - ay) + qx * (ay - by));
        double cx = ((ax * ax + ay * ay) * (by - qy) + (bx * bx + by * by) * (qy - ay) + (qx * qx + qy * qy) * (ay - by)) / d;
        double cy = ((ax * ax + ay * ay) * (qx - bx) + (bx * bx + by * by) * (ax - qx) + (qx * qx + qy * qy) * (bx - ax)) / d;
        double outerRadius = Math.hypot(ax - cx, ay - cy);
        double rootRadius = Math.hypot(g.getCenterX(r1) - cx, g.getCenterY(r1) - cy);
        assertEquals(outerRadius, Math.hypot(g.getCenterX(outer.get(3)) - cx, g.getCenterY(outer.get(3)) - cy), 1e-6);
        assertEquals(rootRadius, Math.hypot(g.getCenterX(r2) - cx, g.getCenterY(r2) - cy), 1e-6);
        assertTrue(rootRadius > 0 && outerRadius > rootRadius);
        // The two roots may share a ring but not a spot.
        assertTrue(dist(g, r1, r2) > 30);
    }
}
