package app.geom;

import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the bus routers: coordinates that differ by less than EPSILON count as equal, and
 * points are snapped to a grid of that size, so they can serve as keys.
 */
public final class RouterSupport {
    static final double EPSILON = 1e-4;

    private RouterSupport() {
    }

    public static boolean equal(double a, double b) { return Math.abs(a - b) < EPSILON; }

    /** Compares with the tolerance: near-equal values give 0. */
    public static int compare(double a, double b) { return equal(a, b) ? 0 : a < b ? -1 : 1; }

    /** The point snapped to the grid, to serve as a map key. */
    public static Point2D2 toKey(Point2D2 p) {
        return new Point2D2(Math.rint(p.x / EPSILON) * EPSILON, Math.rint(p.y / EPSILON) * EPSILON);
    }

    public static Point2D2 snap(Point2D2 p) { return toKey(p); }

    /** The coordinate along a horizontal (x) or vertical (y) line. */
    public static double getCoordinate(Point2D2 p, boolean horizontal) { return horizontal ? p.x : p.y; }

    public static double coordinate(Point2D2 p, boolean horizontal) { return getCoordinate(p, horizontal); }

    /**
     * The snapped points of a path, without repeated points and without bends that lie on the
     * straight line between their neighbours.
     */
    public static Point2D2[] normalize(PointIterator points) {
        List<Point2D2> l = new ArrayList<>();
        for (points.toFirst(); points.ok(); points.advance()) {
            Point2D2 p = toKey(points.current());
            int n = l.size();
            if (n > 0 && l.get(n - 1).equals(p)) continue;
            if (n > 1 && new Segment(l.get(n - 2), p).contains(l.get(n - 1))) l.remove(n - 1);
            l.add(p);
        }
        return l.toArray(new Point2D2[0]);
    }

    /** The crossing of the two segments; with inclusive false, crossings at an end of either do not count. */
    public static Point2D intersection(Segment a, Segment b, boolean inclusive) {
        Point2D2 p = Segment.intersection(a, b);
        if (p == null || !inclusive && (p.equals(a.start()) || p.equals(a.end()) || p.equals(b.start()) || p.equals(b.end()))) {
            return null;
        }
        return new Point2D.Double(p.x, p.y);
    }

    /** Marks each edge of the list true in the map. */
    public static void markEdges(EdgeDoubleMap map, EdgeList edges) {
        for (EdgeCursor c = edges.edges(); c.ok(); c.advance()) map.setBool(c.edge(), true);
    }
}
