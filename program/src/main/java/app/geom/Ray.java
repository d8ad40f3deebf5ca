package app.geom;

/** A vector in the plane; normalize and scale change it in place. */
public class Ray {
    private double x;
    private double y;

    public Ray(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** The vector that leads from <code>from</code> to <code>to</code>. */
    public Ray(Point2D2 to, Point2D2 from) {
        // The target comes first. For example, to (5, 3) from (2, 1) gives <3, 2>.
        this(to.x - from.x, to.y - from.y);
    }

    public double x() { return x; }

    public double y() { return y; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double length() { return Math.hypot(x, y); }

    /** Makes this vector one unit long; a zero vector stays zero. */
    public void normalize() {
        double l = length();
        // A zero vector is left as it is, instead of dividing by zero.
        if (l > 0) {
            x /= l;
            y /= l;
        }
    }

    public void scale(double factor) {
        x *= factor;
        y *= factor;
    }

    /** This vector turned by the angle (radians; positive turns x towards y). */
    public Ray rotate(double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        // For example, <1, 0> turned by pi/2 gives <0, 1>, up to rounding.
        return new Ray(x * c - y * s, x * s + y * c);
    }

    public static Point2D2 add(Point2D2 p, Ray v) { return new Point2D2(p.x + v.x, p.y + v.y); }

    public static double dot(Ray a, Ray b) { return a.x * b.x + a.y * b.y; }

    /** The vector turned a quarter from x towards y. */
    public static Ray perpendicular(Ray v) { return new Ray(-v.y, v.x); }

    public static Ray copy(Ray v) { return new Ray(v.x, v.y); }

    public String toString() { return "<" + x + ", " + y + ">"; }
}
