package app.graph;

import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.geom.Path;
import app.geom.Point2;
import app.geom.Point2D2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** Helpers on the geometry of a layout graph: bounds, moving parts of it, and resetting and clipping edge paths. */
public final class BoundsValidator {

    private BoundsValidator() {
    }

    // ---- bounds

    /** The smallest rectangle that holds the boxes of the nodes; none give the empty rectangle (0, 0, -1, -1). */
    public static Rectangle2D getBounds(LayoutGraph graph, Cursor2 nodes) {
        // Passes no edges, so only the node boxes count.
        return getBounds(graph, nodes, null);
    }

    /** The smallest rectangle that holds the boxes of the nodes and all points of the edges. */
    public static Rectangle2D getBounds(LayoutGraph graph, Cursor2 nodes, EdgeCursor edges) {
        // Null until the first box, so the result never takes in the origin of an empty starting
        // rectangle.
        Rectangle2D r = null;
        for (nodes.reset(); nodes.ok(); nodes.advance()) {
            NodeBounds2 b = graph.getNodeLayout((Node2) nodes.current());
            r = add(r, new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
        }
        if (edges != null) {
            for (edges.reset(); edges.ok(); edges.next()) {
                for (Iterator it = graph.getPathList(edges.edge()).iterator(); it.hasNext(); ) {
                    Point2D2 p = (Point2D2) it.next();
                    // Each path point becomes a zero-size rectangle, so the union stretches to
                    // reach the point itself.
                    r = add(r, new Rectangle2D.Double(p.x, p.y, 0, 0));
                }
            }
        }
        // With no nodes and no path points, a width and height of -1 mark the result as empty.
        return r != null ? r : new Rectangle2D.Double(0, 0, -1, -1);
    }

    private static Rectangle2D add(Rectangle2D r, Rectangle2D s) {
        if (r == null) return s;
        // union writes into r, so the first rectangle passed in grows in place. Each one is made
        // fresh by the caller.
        Rectangle2D.union(r, s, r);
        return r;
    }

    public static Rectangle2D getBoundingBox(LayoutGraph graph, Cursor2 nodes) { return getBounds(graph, nodes); }

    public static Rectangle2D computeBounds(LayoutGraph graph, Cursor2 nodes) { return getBounds(graph, nodes); }

    public static Rectangle2D unionOf(LayoutGraph graph, Cursor2 nodes) { return getBounds(graph, nodes); }

    // ---- moving

    /** Moves the nodes by (dx, dy), with the bends of the edges that run between two of them. */
    public static void moveNodes(LayoutGraph graph, Cursor2 nodes, double dx, double dy) {
        // Remembers the moved nodes. A node the cursor gives twice moves only once, and the edge
        // pass below reads this set.
        Set<Node2> moved = new HashSet<>();
        for (nodes.reset(); nodes.ok(); nodes.advance()) {
            Node2 v = (Node2) nodes.current();
            if (!moved.add(v)) continue;
            graph.setLocation(v, graph.getX(v) + dx, graph.getY(v) + dy);
        }
        // Bends shift only on edges with both ends moved. Each such edge is reached once, from its
        // source, so a self-loop shifts once too. Edges with one unmoved end keep their bends.
        for (Node2 v : moved) {
            for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
                if (!moved.contains(ec.edge().target())) continue;
                LabelPath l = graph.getEdgeLayout(ec.edge());
                // The end points are offsets from the node centres and go along with the nodes, so
                // only the bends are shifted.
                for (int i = 0; i < l.pointCount(); i++) l.setPoint(i, l.getPoint(i).x + dx, l.getPoint(i).y + dy);
            }
        }
    }

    // ---- resetting paths

    /** Takes the bends of every edge away and puts its ends at the centers of its nodes. */
    public static void validate(LayoutGraph graph) { validate(graph, true); }

    /** Takes the bends of every edge away; with resetPorts its ends go to the centers of its nodes too. */
    public static void validate(LayoutGraph graph, boolean resetPorts) {
        // With resetPorts false the end offsets stay and only the bends go.
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) resetPath(graph, ec.edge(), resetPorts);
    }

    public static void validate(LayoutGraph graph, Edge edge) { resetPath(graph, edge); }

    /** Takes the bends of the edge layout away and puts its ends at the centers of its nodes. */
    public static void validate(LabelPath path) {
        path.clearPoints();
        // An offset of ORIGIN puts the end at its node's centre.
        path.setSourcePoint(Point2D2.ORIGIN);
        path.setTargetPoint(Point2D2.ORIGIN);
    }

    public static void validateEdge(LayoutGraph graph, Edge edge) { resetPath(graph, edge); }

    public static void prepareEdge(LayoutGraph graph, Edge edge) { resetPath(graph, edge); }

    public static void resetPath(LayoutGraph graph, Edge edge) { resetPath(graph, edge, true); }

    public static void resetPath(LayoutGraph graph, Edge edge, boolean resetPorts) {
        LabelPath l = graph.getEdgeLayout(edge);
        l.clearPoints();
        if (resetPorts) {
            l.setSourcePoint(Point2D2.ORIGIN);
            l.setTargetPoint(Point2D2.ORIGIN);
        }
    }

    // ---- clipping

    /** The edge's path between the borders of its nodes' boxes; see {@link #buildPath}. */
    public static Path clip(LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        return buildPath(path, source, target, 0);
    }

    /**
     * The points of an edge layout whose end offsets count from the centers of the two boxes,
     * without the parts inside the boxes grown by inset on each side: the path starts where it
     * last leaves the source box and ends where it first enters the target box. An end point
     * outside its box stays. A path that never gets out of the boxes gives an empty path.
     */
    public static Path buildPath(LabelPath path, NodeBounds2 source, NodeBounds2 target, double inset) {
        // Source end, bends, target end: at least two points, in path order.
        List<Point2D2> p = new ArrayList<>();
        p.add(plus(center(source), path.getSourcePoint()));
        for (int i = 0; i < path.pointCount(); i++) p.add(path.getPoint(i));
        p.add(plus(center(target), path.getTargetPoint()));
        double[] s = grown(source, inset), t = grown(target, inset);
        // first is the first point outside the grown source box. last is the last point outside
        // the grown target box.
        int first = 0;
        while (first < p.size() && inside(s, p.get(first))) first++;
        int last = p.size() - 1;
        while (last >= 0 && inside(t, p.get(last))) last--;
        // Empty when all points lie in the source box, all lie in the target box, or first > last
        // + 1. With first == last + 1, the segment from p[last] to p[first] runs from one box
        // straight into the other, and the result is just its two border crossings.
        if (first >= p.size() || last < 0 || first > last + 1) return new Path(new Point2D2[0]);
        List<Point2D2> out = new ArrayList<>();
        // The crossing on the segment from the last point inside the source box to the first one
        // outside it.
        if (first > 0) out.add(exit(p.get(first - 1), p.get(first), s));
        out.addAll(p.subList(first, last + 1));
        // Measured from the target side: from the first point inside the target box back to the
        // last one outside it.
        if (last < p.size() - 1) out.add(exit(p.get(last + 1), p.get(last), t));
        return new Path(out.toArray(new Point2D2[0]));
    }

    private static Point2D2 center(NodeBounds2 b) {
        return new Point2D2(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
    }

    private static Point2D2 plus(Point2D2 a, Point2D2 b) { return new Point2D2(a.x + b.x, a.y + b.y); }

    private static double[] grown(NodeBounds2 b, double inset) {
        return new double[] {b.getX() - inset, b.getY() - inset, b.getX() + b.getWidth() + inset, b.getY() + b.getHeight() + inset};
    }

    private static boolean inside(double[] r, Point2D2 p) {
        return p.x >= r[0] && p.x <= r[2] && p.y >= r[1] && p.y <= r[3];
    }

    /** Where the segment from a, inside the box, to b, outside it, crosses the box's border. */
    private static Point2D2 exit(Point2D2 a, Point2D2 b, double[] r) {
        // t starts at 1, so b itself comes back when no border lies in the way. Each axis lowers t
        // to where that side's border is reached. Example: a=(0,0), b=(10,5), right border 4,
        // bottom 8 give t=min(1, 0.4, 1.6)=0.4 and the point (4,2).
        double dx = b.x - a.x, dy = b.y - a.y, t = 1;
        if (dx > 0) t = Math.min(t, (r[2] - a.x) / dx);
        if (dx < 0) t = Math.min(t, (r[0] - a.x) / dx);
        if (dy > 0) t = Math.min(t, (r[3] - a.y) / dy);
        if (dy < 0) t = Math.min(t, (r[1] - a.y) / dy);
        return new Point2D2(a.x + t * dx, a.y + t * dy);
    }

    // ---- label boxes

    /** True for a box of negative size or with a coordinate that is not a number. */
    public static boolean isInvalid(Point2 box) {
        // Written as !(w >= 0 && h >= 0) so that a NaN width or height also counts. The sum is NaN
        // as soon as one coordinate is.
        return !(box.getWidth() >= 0 && box.getHeight() >= 0) || Double.isNaN(box.getX() + box.getY() + box.getUpX() + box.getUpY());
    }

    /** Moves the box so its anchor lies on whole numbers. */
    public static void snap(Point2 box) { box.setLocation(Math.rint(box.getX()), Math.rint(box.getY())); }
}
