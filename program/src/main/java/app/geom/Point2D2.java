package app.geom;

import app.util.DoubleCompare;

/** An immutable point in the plane; points order by x, then y. */
public class Point2D2 implements Comparable<Point2D2> {
    public static final Point2D2 ORIGIN = new Point2D2(0, 0);
    public static final Point2D2 ZERO = ORIGIN;
    public static final Point2D2 DEFAULT = ORIGIN;

    public final double x;
    public final double y;

    public Point2D2() {
        this(0, 0);
    }

    public Point2D2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double distanceTo(double x, double y) { return distance(this.x, this.y, x, y); }

    /** How far the line through the segment lies beyond this point: the negative of {@link Segment#coordinateOf}. */
    public double coordinateOf(Segment segment) { return -segment.coordinateOf(this); }

    public static double distance(Point2D2 a, Point2D2 b) { return distance(a.x, a.y, b.x, b.y); }

    public static double distance(double x1, double y1, double x2, double y2) { return Math.hypot(x2 - x1, y2 - y1); }

    public static Point2D2 midpoint(Point2D2 a, Point2D2 b) { return new Point2D2((a.x + b.x) / 2, (a.y + b.y) / 2); }

    public int compareTo(Point2D2 o) {
        int c = DoubleCompare.compare(x, o.x);
        return c != 0 ? c : DoubleCompare.compare(y, o.y);
    }

    public boolean equals(Object o) {
        // With ==, -0.0 equals 0.0, and a point with a NaN coordinate equals nothing, itself
        // included.
        return o instanceof Point2D2 && ((Point2D2) o).x == x && ((Point2D2) o).y == y;
    }

    /**
     * Adding 0.0 folds -0.0 into 0.0, matching equals.
     */
    public int hashCode() { return 31 * Double.hashCode(x + 0.0) + Double.hashCode(y + 0.0); }

    public String toString() { return "(" + x + ", " + y + ")"; }
}
