package app.geom;

/** Angle conversions, and tests and distances on points and convex polygons. */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    public static double toDegrees(double radians) { return Math.toDegrees(radians); }

    public static double toRadians(double degrees) { return Math.toRadians(degrees); }

    /** Twice the signed area of the triangle a, b, c: positive when c lies left of a to b (y up). */
    static double cross(Point2D2 a, Point2D2 b, Point2D2 c) {
        // The result is positive when c lies left of the line from a to b with y pointing up. For
        // a (0,0), b (1,0) and c (0,1) it gives 1.
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /** True when the three points lie on one line. */
    public static boolean collinear(Point2D2 a, Point2D2 b, Point2D2 c) {
        // The tolerance grows with the lengths involved, but never drops below EPSILON itself, so
        // very short sides are tested against a fixed bound.
        return Math.abs(cross(a, b, c)) <= Segment.EPSILON * Math.max(1, Point2D2.distance(a, b) * Point2D2.distance(a, c));
    }

    public static Point2D2[] corners(Rect r) {
        return new Point2D2[] {new Point2D2(r.x, r.y), new Point2D2(r.x + r.width, r.y),
            new Point2D2(r.x + r.width, r.y + r.height), new Point2D2(r.x, r.y + r.height)};
    }

    /**
     * True when p lies in the convex polygon or within eps of it. Polygons with fewer than three
     * corners or no area contain nothing.
     */
    public static boolean inside(Point2D2[] polygon, Point2D2 p, double eps) {
        int n = polygon.length;
        double area = 0;
        // The sign of the summed area lets the test accept either winding order.
        for (int i = 1; i + 1 < n; i++) area += cross(polygon[0], polygon[i], polygon[i + 1]);
        if (area == 0) return false;
        for (int i = 0; i < n; i++) {
            Point2D2 e = polygon[i], f = polygon[(i + 1) % n];
            double l = Point2D2.distance(e, f);
            // The signed distance of p from each edge's line must not fall below -eps. Edges of
            // zero length are skipped.
            if (l > 0 && Math.signum(area) * cross(e, f, p) / l < -eps) return false;
        }
        return true;
    }

    /**
     * The distance between two convex polygons, each given by its corners in order (one point or
     * one segment included): 0 when they meet.
     */
    public static double distance(Point2D2[] a, Point2D2[] b) {
        // These containment checks come first because a polygon lying wholly inside the other has
        // no crossing edges.
        for (Point2D2 p : a) if (inside(b, p, 0)) return 0;
        for (Point2D2 p : b) if (inside(a, p, 0)) return 0;
        double d = Double.MAX_VALUE;
        for (int i = 0; i < a.length; i++) {
            Point2D2 a1 = a[i], a2 = a[(i + 1) % a.length];
            for (int j = 0; j < b.length; j++) {
                Point2D2 b1 = b[j], b2 = b[(j + 1) % b.length];
                if (Segment.intersection(new Segment(a1, a2), new Segment(b1, b2)) != null) return 0;
                // A single point or segment has no area, so it is never inside. It is reached here
                // instead, with its corners forming edges of zero length or one edge used both
                // ways.
                d = Math.min(d, Math.min(Math.min(distance(a1, b1, b2), distance(a2, b1, b2)),
                    Math.min(distance(b1, a1, a2), distance(b2, a1, a2))));
            }
        }
        return d;
    }

    /** The distance from p to the segment from s to e. */
    public static double distance(Point2D2 p, Point2D2 s, Point2D2 e) {
        double dx = e.x - s.x, dy = e.y - s.y, l = dx * dx + dy * dy;
        // The projection is clamped to the segment; a segment of zero length measures from s. For
        // p (2,2) and the segment from (0,0) to (4,0), t is 0.5 and the distance is 2.
        double t = l == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - s.x) * dx + (p.y - s.y) * dy) / l));
        return Point2D2.distance(p.x, p.y, s.x + t * dx, s.y + t * dy);
    }

    /**
     * The point where the segment crosses the polygon's border, the one nearest the segment's
     * start; a segment that ends within eps of the border gives its end. Null otherwise.
     */
    static Point2D2 nearestCrossing(Point2D2[] polygon, Segment s, double eps) {
        Point2D2 best = null;
        for (int i = 0; i < polygon.length; i++) {
            Point2D2 a = polygon[i], b = polygon[(i + 1) % polygon.length];
            Point2D2 p = Segment.intersection(new Segment(a, b), s);
            // The eps fallback checks only the segment's end. A start lying near the border
            // without crossing it gives nothing.
            if (p == null && distance(s.end(), a, b) <= eps) p = s.end();
            if (p != null && (best == null || Point2D2.distance(s.start(), p) < Point2D2.distance(s.start(), best))) {
                best = p;
            }
        }
        return best;
    }
}
