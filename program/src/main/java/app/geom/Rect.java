package app.geom;

/**
 * An immutable axis-parallel rectangle: its upper left corner (x, y) and its size. Containment
 * and intersection count the border.
 */
public class Rect extends NodeLabelData {
    public final double x;
    public final double y;

    public Rect(double x, double y, double width, double height) {
        super(width, height);
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public Point2D2 getOrigin() { return new Point2D2(x, y); }

    public Point2D2 getLocation() { return getOrigin(); }

    public boolean contains(double px, double py) {
        // The border counts as inside. y grows downward from the upper left corner.
        return px >= x && py >= y && px <= x + width && py <= y + height;
    }

    public boolean contains(Point2D2 p) { return contains(p.x, p.y); }

    public boolean contains(Rect r) {
        // Only the two opposite corners are tested. A rectangle with a negative size is not
        // contained by this test.
        return contains(r.x, r.y) && contains(r.x + r.width, r.y + r.height);
    }

    public boolean intersects(Rect r) { return intersects(this, r); }

    /** True when the two rectangles meet, touching included. */
    public static boolean intersects(Rect a, Rect b) {
        // For example, [0, 0, 10 x 10] and [10, 0, 5 x 5] intersect by touching, but do not
        // overlap.
        return a.x <= b.x + b.width && b.x <= a.x + a.width && a.y <= b.y + b.height && b.y <= a.y + a.height;
    }

    /** True when the two rectangles share an area of positive size. */
    public static boolean overlaps(Rect a, Rect b) {
        return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Rect)) return false;
        Rect r = (Rect) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    /**
     * Adding 0.0 folds -0.0 into 0.0, so equal rectangles hash alike.
     */
    public int hashCode() { return java.util.Arrays.hashCode(new double[] {x + 0.0, y + 0.0, width + 0.0, height + 0.0}); }

    public String toString() { return "[" + x + ", " + y + ", " + width + " x " + height + "]"; }
}
