package layout.core.geom;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.graph.AbstractLabelLayouter;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the orthogonal path finders: it routes the edges that the provider under the
 * router key accepts (all edges when the graph has none), one after the other, from the center of
 * the source node to the center of the target node, and gives each a path of axis-parallel
 * segments. Each path finder sees the segments of the edges routed before, to count crossings.
 */
abstract class PathRouting extends AbstractLabelLayouter {

    /**
     * Shared default with RouterSettings, so both stages take the same edges unless one is
     * changed.
     */
    protected Object routerKey = RoutingConfig.ROUTER_KEY;

    protected double minimumDistance = 10;

    protected boolean gridActivated;

    protected double gridSpacing = 10;

    protected double edgeCrossingCost = 5;

    /** The segments of the edges routed so far, four numbers each: x1, y1, x2, y2. */
    protected final List<double[]> routed = new ArrayList<>();

    public void setRouterKey(Object routerKey) {
        this.routerKey = routerKey;
    }

    public Object getRouterKey() {
        return routerKey;
    }

    public boolean accepts(LayoutGraph graph) {
        return true;
    }

    public void layoutGraph(LayoutGraph graph) {
        // Cleared here and at the end, so segments of an earlier graph never count as crossings.
        routed.clear();
        Provider filter = graph.getProvider(routerKey);
        List<Edge> edges = new ArrayList<>();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.advance()) {
            // No provider under the key means every edge is routed.
            if (filter == null || filter.getBool(ec.edge())) {
                edges.add(ec.edge());
            } else {
                // Edges not routed keep their paths, which still count as crossings for the routed
                // ones.
                addSegments(graph.getPath(ec.edge()).toArray());
            }
        }
        for (Edge e : edges) {
            // Self-loops take a fixed shape; findPath only ever sees two different nodes.
            List<Point2D2> path = e.source() == e.target() ? selfLoop(graph, e.source()) : findPath(graph, e);
            // Before storing, so routed holds neither zero-length segments nor a bend on a
            // straight line.
            path = simplify(path);
            graph.setPoints(e, new app.base.BendList(path));
            // Added after this edge is set, so later edges count crossings with it; the edge order
            // changes the result.
            addSegments(path.toArray());
        }
        routed.clear();
    }

    /** The path of the edge between two different nodes, from the source center to the target center. */
    protected abstract List<Point2D2> findPath(LayoutGraph graph, Edge edge);

    /** A loop out of the right side and into the top of the node. */
    private List<Point2D2> selfLoop(LayoutGraph graph, Node2 node) {
        Rectangle2D b = box(graph, node, 0);
        // At least 1, so the loop leaves the node even with minimumDistance 0 or below.
        double cx = b.getCenterX(), cy = b.getCenterY(), d = Math.max(minimumDistance, 1);
        // snapUp to the right and snapDown above round away from the node, so the grid never pulls
        // the loop closer.
        double right = snapUp(b.getMaxX() + d), top = snapDown(b.getMinY() - d);
        List<Point2D2> p = new ArrayList<>();
        // Five points, four segments, three bends; first and last are both the center.
        p.add(new Point2D2(cx, cy));
        p.add(new Point2D2(right, cy));
        p.add(new Point2D2(right, top));
        p.add(new Point2D2(cx, top));
        p.add(new Point2D2(cx, cy));
        return p;
    }

    protected static Rectangle2D box(LayoutGraph graph, Node2 node, double margin) {
        NodeBounds2 b = graph.getNodeLayout(node);
        // Each side grows by margin, so width and height grow by twice it.
        return new Rectangle2D.Double(b.getX() - margin, b.getY() - margin, b.getWidth() + 2 * margin,
                b.getHeight() + 2 * margin);
    }

    /** The boxes of all nodes but the two ends, grown by the minimum distance. */
    protected List<Rectangle2D> obstacles(LayoutGraph graph, Edge edge) {
        List<Rectangle2D> list = new ArrayList<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.advance()) {
            Node2 n = nc.node();
            if (n != edge.source() && n != edge.target()) {
                // Grown by minimumDistance, so coming nearer than that counts as running through
                // the node.
                list.add(box(graph, n, minimumDistance));
            }
        }
        return list;
    }

    /** The coordinate on the grid next to it, when the grid is on. */
    protected double snap(double v) {
        // Spacing 10: 23 goes to 20 and 25 to 30 (Math.round rounds halves up); spacing 0 or less
        // leaves v as it is.
        return gridActivated && gridSpacing > 0 ? Math.round(v / gridSpacing) * gridSpacing : v;
    }

    protected double snapUp(double v) {
        // Spacing 10: 21 goes to 30 and -21 to -20.
        return gridActivated && gridSpacing > 0 ? Math.ceil(v / gridSpacing) * gridSpacing : v;
    }

    protected double snapDown(double v) {
        // Spacing 10: 29 goes to 20 and -21 to -30.
        return gridActivated && gridSpacing > 0 ? Math.floor(v / gridSpacing) * gridSpacing : v;
    }

    /** How many of the routed segments the axis-parallel segment crosses (meeting at an inner point of both). */
    protected int crossings(double x1, double y1, double x2, double y2) {
        int n = 0;
        for (double[] s : routed) {
            if (crosses(x1, y1, x2, y2, s[0], s[1], s[2], s[3])) {
                n++;
            }
        }
        return n;
    }

    static boolean crosses(double ax1, double ay1, double ax2, double ay2, double bx1, double by1, double bx2, double by2) {
        // A zero-length segment has equal y values, so it counts as horizontal.
        boolean aHorizontal = ay1 == ay2, bHorizontal = by1 == by2;
        // Parallel segments never count, even when they overlap on one line.
        if (aHorizontal == bHorizontal) {
            return false;
        }
        if (!aHorizontal) {
            // Swaps so a is the horizontal one; the recursive call then takes the branch below.
            return crosses(bx1, by1, bx2, by2, ax1, ay1, ax2, ay2);
        }
        // a horizontal, b vertical
        return bx1 > Math.min(ax1, ax2) && bx1 < Math.max(ax1, ax2)
                && ay1 > Math.min(by1, by2) && ay1 < Math.max(by1, by2);
    }

    /** Whether the axis-parallel segment runs through the inside of the box. */
    static boolean enters(Rectangle2D r, double x1, double y1, double x2, double y2) {
        // Strict: a segment running along the border of the box, or touching it, does not enter
        // it.
        return Math.max(x1, x2) > r.getMinX() && Math.min(x1, x2) < r.getMaxX()
                && Math.max(y1, y2) > r.getMinY() && Math.min(y1, y2) < r.getMaxY();
    }

    private void addSegments(Object[] points) {
        // A path of n points gives n - 1 segments; a path of one point or none adds nothing.
        for (int i = 0; i + 1 < points.length; i++) {
            // Throws ClassCastException if the path holds anything but Point2D2.
            Point2D2 a = (Point2D2) points[i], b = (Point2D2) points[i + 1];
            routed.add(new double[] {a.x, a.y, b.x, b.y});
        }
    }

    /** Drops points that repeat the one before or lie on a straight line between their neighbours. */
    static List<Point2D2> simplify(List<Point2D2> path) {
        List<Point2D2> out = new ArrayList<>();
        for (Point2D2 p : path) {
            if (!out.isEmpty() && out.get(out.size() - 1).equals(p)) {
                continue;
            }
            if (out.size() >= 2) {
                Point2D2 a = out.get(out.size() - 2), b = out.get(out.size() - 1);
                // The last kept point b lies on the line from a to p and is dropped:
                // (0,0),(5,0),(9,0) becomes (0,0),(9,0), and so does the turnback
                // (0,0),(5,0),(2,0) to (0,0),(2,0).
                if ((a.x == b.x && b.x == p.x) || (a.y == b.y && b.y == p.y)) {
                    out.remove(out.size() - 1);
                }
            }
            out.add(p);
        }
        return out;
    }
}
