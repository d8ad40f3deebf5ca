package layout.organic;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.ValueMap;
import app.geom.Rect;
import app.graph.GraphLayout;
import app.graph.LabelLayoutGraph;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The organic layouter, its output restrictions, the overlap remover and the triangulation under it. */
class OrganicLayoutTest {

    /**
     * Widths cycle through w, w + 10 and w + 20 by index, so the boxes differ in size; with w = 30
     * nodes 0, 1, 2 and 3 are 30, 40, 50 and 30 wide.
     */
    private static Node2[] nodes(LayoutGraph g, int n, double w, double h) {
        Node2[] v = new Node2[n];
        for (int i = 0; i < n; i++) {
            v[i] = g.createNode();
            g.setSize(v[i], w + 10 * (i % 3), h);
        }
        return v;
    }

    /**
     * Two boxes count as apart when one lies at least gap beyond the other on either axis. The
     * 1e-6 slack lets boxes that touch after rounding still pass.
     */
    private static void assertNoOverlap(LayoutGraph g, double gap) {
        Node2[] v = g.getNodeArray();
        for (int i = 0; i < v.length; i++) {
            for (int j = i + 1; j < v.length; j++) {
                Rect a = g.getBoundingBox(v[i]), b = g.getBoundingBox(v[j]);
                boolean apart = a.x + a.width + gap <= b.x + 1e-6 || b.x + b.width + gap <= a.x + 1e-6
                    || a.y + a.height + gap <= b.y + 1e-6 || b.y + b.height + gap <= a.y + 1e-6;
                assertTrue(apart, "boxes " + i + " and " + j + " apart: " + a + " " + b);
            }
        }
    }

    /** The room between the boxes, counted as the forces do: center distance less half the larger side of each. */
    private static double room(LayoutGraph g, Node2 a, Node2 b) {
        double d = Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
        // Example: centers 100 apart, a 30x20 box and a 40x20 box give 100 - 15 - 20 = 65.
        return d - Math.max(g.getWidth(a), g.getHeight(a)) / 2 - Math.max(g.getWidth(b), g.getHeight(b)) / 2;
    }

    @Test
    void aSmallGraphGetsApartBoxesEdgesNearThePreferredLengthAndConnectedNodesNearer() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2[] v = nodes(g, 8, 30, 20);
        // A 4-cycle 0-1-2-3 with a tail 3..7, plus the self-loop {2, 2}, which the room checks
        // skip.
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {3, 4}, {4, 5}, {5, 6}, {6, 7}, {2, 2}};
        for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
        // A far-off bend on the first edge, so the next assertion shows that the layouter
        // straightens edges.
        g.setBends(g.firstEdge(), new app.base.BendList(List.of(new app.geom.Point2D2(500, 500))));

        OrganicLayouter layouter = new OrganicLayouter();
        layouter.setSeed(7);
        layouter.setSpacing(40);
        assertTrue(layouter.accepts(g));
        layouter.layoutGraph(g);

        assertNoOverlap(g, 0);
        assertTrue(g.getBends(g.firstEdge()).isEmpty(), "edges become straight");
        Set<Long> linked = new HashSet<>();
        double linkedSum = 0, otherSum = 0;
        int others = 0;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e.isSelfLoop()) continue;
            double room = room(g, e.source(), e.target());
            // The window 20..80 is centered on the spacing of 40 set above.
            assertTrue(room > 20 && room < 80, "edge room near 40: " + room);
            // Pair keys are i * 100 + j in both orders; this only stays unique while node indices
            // stay below 100.
            linked.add(e.source().index() * 100L + e.target().index());
            linked.add(e.target().index() * 100L + e.source().index());
            linkedSum += room;
        }
        for (int i = 0; i < v.length; i++) {
            for (int j = i + 1; j < v.length; j++) {
                // Only i < j is visited, which is enough because every edge was stored in both
                // orders.
                if (!linked.contains(i * 100L + j)) {
                    otherSum += room(g, v[i], v[j]);
                    others++;
                }
            }
        }
        // Each edge added two keys, so size / 2 is the edge count (8 here, with the self-loop left
        // out).
        assertTrue(linkedSum / (linked.size() / 2) < otherSum / others);
        // the node states stay readable after the run and match the graph
        assertEquals(g.getCenterX(v[3]), layouter.getNodeX(v[3]), 1e-9);
        // No weight is ever set on a node, so 1.0 is what a node gets when none is given.
        assertEquals(1.0, layouter.getNodeWeight(v[3]));
        assertFalse(layouter.isRunning());
    }

    @Test
    void outputRestrictionsKeepTheNodesInsideTheirShape() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2[] v = nodes(g, 10, 20, 20);
        for (int i = 1; i < v.length; i++) g.createEdge(v[0], v[i]);
        OrganicLayouter layouter = new OrganicLayouter();
        layouter.setSeed(3);
        layouter.setOutputRestriction(OutputRestriction.rectangular(100, 50, 300, 200));
        layouter.layoutGraph(g);
        for (Node2 n : v) {
            Rect r = g.getBoundingBox(n);
            // The restriction is x, y, width, height, so the box runs from (100, 50) to (400,
            // 250).
            assertTrue(r.x >= 100 - 1e-9 && r.y >= 50 - 1e-9 && r.x + r.width <= 400 + 1e-9 && r.y + r.height <= 250 + 1e-9, "inside: " + r);
        }
        assertNoOverlap(g, 0);

        layouter.setOutputRestriction(OutputRestriction.circular(0, 0, 150));
        layouter.layoutGraph(g);
        for (Node2 n : v) {
            Rect r = g.getBoundingBox(n);
            // All four corners are tested, so a node whose center lies inside but whose box sticks
            // out still fails.
            for (double[] c : new double[][] {{r.x, r.y}, {r.x + r.width, r.y}, {r.x, r.y + r.height}, {r.x + r.width, r.y + r.height}}) {
                assertTrue(Math.hypot(c[0], c[1]) <= 150 + 1e-6, "corner inside the circle: " + r);
            }
        }

        layouter.setOutputRestriction(OutputRestriction.aspectRatio(3));
        layouter.layoutGraph(g);
        // The maxima start at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
        // value, not the most negative one.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Node2 n : v) {
            minX = Math.min(minX, g.getCenterX(n));
            maxX = Math.max(maxX, g.getCenterX(n));
            minY = Math.min(minY, g.getCenterY(n));
            maxY = Math.max(maxY, g.getCenterY(n));
        }
        // The aspect ratio is measured on the node centers, with a tolerance of 0.5.
        assertEquals(3, (maxX - minX) / (maxY - minY), 0.5);
    }

    @Test
    void aSteppedSessionAndACopiedGraphAreLaidOutToo() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2[] v = nodes(g, 6, 30, 30);
        for (int i = 1; i < v.length; i++) g.createEdge(v[i - 1], v[i]);
        OrganicLayouter layouter = new OrganicLayouter();
        OrganicLayouter.ProgressListener session = layouter.beginLayout(g);
        assertTrue(layouter.isRunning());
        layouter.stepAnimation();
        // While the session runs, sampling at a node's own position gives at least 1. After
        // onFinished, sampling at the origin gives 0.
        assertTrue(layouter.sample(layouter.getNodeX(v[0]), layouter.getNodeY(v[0])) >= 1);
        session.onProgress(100);
        session.onFinished();
        assertFalse(layouter.isRunning());
        assertEquals(0, layouter.sample(0, 0));
        assertNoOverlap(g, 0);

        LabelLayoutGraph source = new LabelLayoutGraph();
        Node2[] w = nodes(source, 6, 30, 30);
        for (int i = 1; i < w.length; i++) source.createEdge(w[0], w[i]);
        // The layout runs on a GraphLayout built from source, yet the asserts read source, so the
        // positions must reach it.
        layouter.layoutGraph(new GraphLayout(source));
        assertNoOverlap(source, 0);
        // In the star around w[0], the linked pair w[0]-w[1] must end up nearer than the unlinked
        // pair w[1]-w[2].
        assertTrue(room(source, w[0], w[1]) < room(source, w[1], w[2]));
    }

    @Test
    void theTimedRefinerPartsTheMovableNodesItsCoreLeftOverlapping() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2[] v = nodes(g, 6, 30, 20);
        g.createEdge(v[0], v[1]);
        LabelLayouter stack = new LabelLayouter() {
            public boolean accepts(LayoutGraph graph) { return true; }
            public void layoutGraph(LayoutGraph graph) {
                // The stub core puts node i at (5i, 3i), so boxes 30 to 50 wide and 20 high all
                // overlap.
                for (Node2 n : graph.getNodeArray()) graph.setCenter(n, n.index() * 5, n.index() * 3);
            }
        };
        ValueMap movable = new ValueMap.Nodes(null);
        // v[0] stays unmarked, so the refiner must leave it where the core put it, at x = 0.
        for (int i = 1; i < v.length; i++) movable.setBool(v[i], true);
        g.addDataProvider(OrganicKeys.MOVABLE_NODES_KEY, movable);
        TimedRefiner.create(stack, 4.5, 10000, (byte) 1, System.currentTimeMillis()).layoutGraph(g);
        // The test expects every pair of boxes to end at least 5 apart.
        assertNoOverlap(g, 5 - 1e-9);
        assertEquals(0, g.getCenterX(v[0]));
        assertEquals(1, g.edgeCount());
        // The refiner must take the overlap resolver's key off the graph again.
        assertTrue(g.getDataProvider(layout.graph.overlap.OverlapResolver.AFFECTED_NODES_KEY) == null);

        TimedRefiner.create(stack, 4.5, 10000, (byte) 0, System.currentTimeMillis()).layoutGraph(g);
        // With level 0, v[1] keeps the core's x of 1 * 5.
        assertEquals(5, g.getCenterX(v[1]), "level 0 leaves the core's overlaps");
    }

    @Test
    void theOverlapRemoverSeparatesOverlappingBoxesAndLeavesFixedNodesAndEdges() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2[] v = nodes(g, 9, 40, 30);
        Random r = new Random(5);
        // A fixed seed makes the run repeatable; centers inside a 60x60 square make the 40x30
        // boxes overlap.
        for (Node2 n : v) g.setCenter(n, r.nextDouble() * 60, r.nextDouble() * 60);
        Edge e01 = g.createEdge(v[0], v[1]);
        g.createEdge(v[1], v[2]);
        ValueMap fixed = new ValueMap.Nodes(null);
        fixed.setBool(v[4], true);
        g.addDataProvider(OrganicOverlapRemover.FIXED_NODE_KEY, fixed);
        double fx = g.getCenterX(v[4]), fy = g.getCenterY(v[4]);

        OrganicOverlapRemover remover = new OrganicOverlapRemover();
        remover.setNodeSpacing(10);
        remover.layoutGraph(g);

        assertNoOverlap(g, 10 - 1e-6);
        assertEquals(fx, g.getCenterX(v[4]));
        assertEquals(fy, g.getCenterY(v[4]));
        assertEquals(2, g.edgeCount());
        // The triangulations add and remove edges on the graph, so this checks that the same edge
        // object comes back with its ends.
        assertTrue(g.contains(e01) && e01.source() == v[0] && e01.target() == v[1], "edges back after the triangulations");
    }

    @Test
    void theTriangulationCoversThePoints() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2[] v = nodes(g, 30, 1, 1);
        Random r = new Random(11);
        // Integer coordinates on 1x1 nodes keep the in-circle sums exact.
        for (Node2 n : v) g.setCenter(n, Math.floor(r.nextDouble() * 1000), Math.floor(r.nextDouble() * 1000));
        // v[1] is put on v[0], so the mesh receives a duplicate point.
        g.setCenter(v[1], g.getCenterX(v[0]), g.getCenterY(v[0]));
        Mesh mesh = new Mesh(g, 0);
        Triangulator.triangulate(mesh);

        assertEquals(0, g.edgeCount());
        int n = v.length;
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i < n; i++) pts.add(new double[] {mesh.vertexAt(i).getX(), mesh.vertexAt(i).getY()});
        // a triangulation of n points with h on the hull has 3n - 3 - h edges
        assertEquals(3 * n - 3 - hullSize(pts), mesh.getEdgeCount());
        // Edges sharing an end are not counted as crossing; see cross.
        for (int i = 0; i < mesh.getEdgeCount(); i++) {
            for (int j = i + 1; j < mesh.getEdgeCount(); j++) {
                assertFalse(cross(mesh.edgeAt(i), mesh.edgeAt(j)), "edges " + i + " and " + j + " cross");
            }
        }
        // Delaunay: no point lies inside the circle through a triangle of mesh edges
        Set<Long> edgeSet = new HashSet<>();
        for (int i = 0; i < mesh.getEdgeCount(); i++) {
            // Keys a * 1000 + b stay unique only while indices stay below 1000.
            int a = mesh.edgeAt(i).getSource().getNode().index(), b = mesh.edgeAt(i).getTarget().getNode().index();
            edgeSet.add(a * 1000L + b);
            edgeSet.add(b * 1000L + a);
        }
        for (int a = 0; a < n; a++) for (int b = a + 1; b < n; b++) for (int c = b + 1; c < n; c++) {
            // Only triples whose three sides are all mesh edges are tested.
            if (!edgeSet.contains(a * 1000L + b) || !edgeSet.contains(b * 1000L + c) || !edgeSet.contains(a * 1000L + c)) continue;
            for (int d = 0; d < n; d++) {
                if (d != a && d != b && d != c) {
                    // The 1e-6 margin lets points on the circle (co-circular cases) pass.
                    assertFalse(inCircle(pts.get(a), pts.get(b), pts.get(c), pts.get(d)) > 1e-6, "point " + d + " in a triangle's circle");
                }
            }
        }
    }

    private static boolean cross(MeshEdge e, MeshEdge f) {
        Vertex a = e.getSource(), b = e.getTarget(), c = f.getSource(), d = f.getTarget();
        // Sharing an endpoint is not a crossing.
        if (a == c || a == d || b == c || b == d) return false;
        // Each pair of ends must lie strictly on opposite sides, so touching or collinear segments
        // give 0 and are not crossings.
        return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
    }

    private static double side(Vertex a, Vertex b, Vertex c) {
        return Math.signum((b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX()));
    }

    /** Positive when d lies inside the circle through a, b, c, whatever their turn. */
    private static double inCircle(double[] a, double[] b, double[] c, double[] d) {
        // d is moved to the origin, so the determinant reduces to these three terms.
        double ax = a[0] - d[0], ay = a[1] - d[1], bx = b[0] - d[0], by = b[1] - d[1], cx = c[0] - d[0], cy = c[1] - d[1];
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by) - (bx * bx + by * by) * (ax * cy - cx * ay) + (cx * cx + cy * cy) * (ax * by - bx * ay);
        double turn = (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
        // Multiplying by the sign of the turn makes the result independent of whether a, b, c run
        // clockwise or counterclockwise.
        return Math.signum(turn) * det;
    }

    /** Points on the convex hull (corners only), by a monotone chain. */
    private static int hullSize(List<double[]> points) {
        List<double[]> p = new ArrayList<>(points);
        // Sorted by x, then y, which is the order the monotone chain needs.
        p.sort((s, t) -> s[0] != t[0] ? Double.compare(s[0], t[0]) : Double.compare(s[1], t[1]));
        // Room for the lower and the upper chain together.
        double[][] h = new double[2 * p.size()][];
        int k = 0;
        // Popping on a turn of 0 or less drops collinear and duplicate points, so only corners are
        // counted.
        for (int i = 0; i < p.size(); i++) {
            while (k >= 2 && turn(h[k - 2], h[k - 1], p.get(i)) <= 0) k--;
            h[k++] = p.get(i);
        }
        // t = k + 1 stops the upper chain from popping points of the lower chain.
        for (int i = p.size() - 2, t = k + 1; i >= 0; i--) {
            while (k >= t && turn(h[k - 2], h[k - 1], p.get(i)) <= 0) k--;
            h[k++] = p.get(i);
        }
        // The first point is appended again at the end, so it is taken off once.
        return k - 1;
    }

    private static double turn(double[] a, double[] b, double[] c) {
        // Cross product of ab and ac: positive for a counterclockwise turn, 0 when the points are
        // collinear.
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }
}
