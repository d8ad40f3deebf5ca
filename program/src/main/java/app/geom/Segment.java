package app.geom;

/**
 * A line segment between two points. Its ends may be set again; contains and intersects count
 * the ends and borders.
 */
public class Segment {
    /** Tolerance for points on a segment and for crossings at the ends. */
    static final double EPSILON = 1e-9;

    private Point2D2 start;
    private Point2D2 end;

    public Segment(Point2D2 start, Point2D2 end) {
        this.start = start;
        this.end = end;
    }

    public Segment(double x1, double y1, double x2, double y2) {
        this(new Point2D2(x1, y1), new Point2D2(x2, y2));
    }

    public Point2D2 start() { return start; }

    public Point2D2 end() { return end; }

    public Point2D2 getStart() { return start; }

    public Point2D2 getEnd() { return end; }

    public void setStart(Point2D2 start) { this.start = start; }

    public void setEnd(Point2D2 end) { this.end = end; }

    /** Makes this the horizontal segment from (x1, y) to (x2, y). */
    public void setHorizontal(double x1, double x2, double y) {
        start = new Point2D2(x1, y);
        end = new Point2D2(x2, y);
    }

    /** Makes this the vertical segment from (x, y1) to (x, y2). */
    public void setVertical(double y1, double y2, double x) {
        start = new Point2D2(x, y1);
        end = new Point2D2(x, y2);
    }

    public double dx() { return end.x - start.x; }

    public double dy() { return end.y - start.y; }

    public double getDeltaX() { return dx(); }

    public double getDeltaY() { return dy(); }

    public double length() { return Math.hypot(dx(), dy()); }

    public double getLength() { return length(); }

    /**
     * These tests use exact equality, with no tolerance, unlike contains.
     */
    public boolean isHorizontal() { return start.y == end.y; }

    public boolean isVertical() { return start.x == end.x; }

    /** The vector from the start to the end. */
    public Ray getRay() { return new Ray(end, start); }

    public Rect bounds() {
        // The min and the absolute values make the box the same whichever way the segment runs.
        return new Rect(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(dx()), Math.abs(dy()));
    }

    /** True when p lies on this segment. */
    public boolean contains(Point2D2 p) {
        double l = length();
        double ex = p.x - start.x, ey = p.y - start.y;
        // A zero-length segment contains only points within EPSILON of it.
        if (l == 0) return Math.hypot(ex, ey) <= EPSILON;
        // t is where p projects onto the segment: 0 at the start and 1 at the end.
        double t = (ex * dx() + ey * dy()) / (l * l);
        // The distance tolerance grows with the length. For a segment of length 1000 it is 1e-6;
        // below length 1 it stays 1e-9.
        return Math.abs(ex * dy() - ey * dx()) / l <= EPSILON * Math.max(1, l) && t >= -EPSILON && t <= 1 + EPSILON;
    }

    /** True when this segment meets the rectangle (Liang-Barsky clipping). */
    public boolean intersects(Rect r) {
        double dx = dx(), dy = dy(), t0 = 0, t1 = 1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {start.x - r.x, r.x + r.width - start.x, start.y - r.y, r.y + r.height - start.y};
        for (int i = 0; i < 4; i++) {
            // p[i] == 0 means the segment runs parallel to that border; it misses the box if it
            // starts outside that border (q < 0).
            if (p[i] == 0) {
                if (q[i] < 0) return false;
            } else {
                double t = q[i] / p[i];
                if (p[i] < 0) {
                    // The comparisons are not strict, so merely touching a border counts as
                    // meeting.
                    if (t > t1) return false;
                    t0 = Math.max(t0, t);
                } else {
                    if (t < t0) return false;
                    t1 = Math.min(t1, t);
                }
            }
        }
        return true;
    }

    /**
     * How far p lies beyond the line through this segment: along y (down is positive), or along
     * x for a vertical segment.
     */
    public double coordinateOf(Point2D2 p) {
        if (isVertical()) return p.x - start.x;
        // The vertical test is exact, so a segment with a tiny nonzero dx gives a steep slope. For
        // example, with a segment from (0,0) to (10,5) and p = (4,5), the line is at y = 2, so the
        // result is 3.
        return p.y - (start.y + (p.x - start.x) * dy() / dx());
    }

    /** The point where the two segments cross, null when they do not or run parallel. */
    public static Point2D2 intersection(Segment a, Segment b) {
        // d is the cross product of the directions. It is exactly 0 for parallel segments,
        // including collinear ones that overlap, and those give null.
        double d = a.dx() * b.dy() - a.dy() * b.dx();
        if (d == 0) return null;
        double ex = b.start.x - a.start.x, ey = b.start.y - a.start.y;
        double t = (ex * b.dy() - ey * b.dx()) / d;
        double u = (ex * a.dy() - ey * a.dx()) / d;
        // t runs along a and u along b. The EPSILON slack lets crossings at or just past an end
        // count.
        if (t < -EPSILON || t > 1 + EPSILON || u < -EPSILON || u > 1 + EPSILON) return null;
        return new Point2D2(a.start.x + t * a.dx(), a.start.y + t * a.dy());
    }

    public String toString() { return start + " - " + end; }
}
