package app.geom;

/**
 * A rectangle that may be turned. Its anchor is the lower left corner; the up vector (of unit
 * length) runs from there along the left side, and the width runs along (-upY, upX). The default
 * up vector (0, -1) gives an axis-parallel rectangle on screen, anchored at its lower left corner.
 */
public class Point2 {
    private double x;
    private double y;
    private double width;
    private double height;
    private double upX;
    private double upY;

    public Point2(double x, double y, double width, double height) {
        // (0, -1) is the default up vector: an unturned rectangle.
        this(x, y, width, height, 0, -1);
    }

    public Point2(double x, double y, double width, double height, double upX, double upY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        setUp(upX, upY);
    }

    public Point2(Point2D2 anchor, NodeLabelData size, Ray up) {
        this(anchor.x, anchor.y, size.width, size.height, up.getX(), up.getY());
    }

    /** An unturned rectangle of the given size anchored at the origin. */
    public Point2(NodeLabelData size) {
        this(0, 0, size.width, size.height);
    }

    /** The unturned rectangle that covers r. */
    public Point2(Rect r) {
        // The anchor is the lower left corner. For example, Rect(10, 20, 30, 40) gives anchor (10,
        // 60).
        this(r.x, r.y + r.height, r.width, r.height);
    }

    public Point2(Point2 other) {
        // The other's up vector is already of unit length, so it is copied as it is.
        copyFrom(other);
    }

    private void setUp(double ux, double uy) {
        // Any up vector is scaled to unit length; a zero vector becomes the default (0, -1). For
        // example, (3, 4) becomes (0.6, 0.8).
        double l = Math.hypot(ux, uy);
        upX = l > 0 ? ux / l : 0;
        upY = l > 0 ? uy / l : -1;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getAnchorX() { return x; }

    public double getAnchorY() { return y; }

    public Point2D2 getAnchor() { return new Point2D2(x, y); }

    public Point2D2 getOrigin() { return getAnchor(); }

    public void setAnchor(Point2D2 p) { setLocation(p.x, p.y); }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void translate(double dx, double dy) { setLocation(x + dx, y + dy); }

    public Point2 moved(double dx, double dy) {
        Point2 p = new Point2(this);
        p.translate(dx, dy);
        return p;
    }

    public double getWidth() { return width; }

    public double getHeight() { return height; }

    public double width() { return width; }

    public double height() { return height; }

    /**
     * Each call makes a new size object.
     */
    public NodeLabelData getSize() { return new NodeLabelData(width, height); }

    public NodeLabelData getLabelData() { return getSize(); }

    public double getUpX() { return upX; }

    public double getUpY() { return upY; }

    public double getDirX() { return upX; }

    public double getDirY() { return upY; }

    /** The turn from the default up vector, in radians clockwise on screen. */
    public double getAngle() { return Math.atan2(upX, -upY); }

    /** Turns the rectangle about its anchor to the given angle. */
    public void setAngle(double angle) {
        // The anchor and size stay as they are, so the turn is about the anchor. This is the
        // inverse of getAngle.
        upX = Math.sin(angle);
        upY = -Math.cos(angle);
    }

    public double getSin() { return upX; }

    public double getCos() { return -upY; }

    private Point2D2 at(double alongWidth, double alongUp) {
        // Moves alongUp along the up vector and alongWidth along (-upY, upX). With the default up,
        // at(w, h) = (x + w, y - h), the upper right on screen.
        return new Point2D2(x + alongUp * upX - alongWidth * upY, y + alongUp * upY + alongWidth * upX);
    }

    public Point2D2 getCenter() { return at(width / 2, height / 2); }

    public void setCenter(double cx, double cy) {
        Point2D2 c = getCenter();
        // The size and turn are kept; only the anchor moves.
        translate(cx - c.x, cy - c.y);
    }

    /** The corner opposite the anchor. */
    public Point2D2 getEnd() { return at(width, height); }

    public void copyFrom(Point2 o) {
        x = o.x;
        y = o.y;
        width = o.width;
        height = o.height;
        upX = o.upX;
        upY = o.upY;
    }

    public void set(Point2 o) { copyFrom(o); }

    public void setFrom(Point2 o) { copyFrom(o); }

    public Rect getBoundingBox() {
        // Starts from the extreme values, so the first corner sets all four bounds.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Point2D2 p : corners(this)) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public Rect getBounds() { return getBoundingBox(); }

    public Rect getRect() { return getBoundingBox(); }

    public Rect toBoundingRect() { return getBoundingBox(); }

    /** The corners in order around the rectangle: the anchor, up, opposite, along the width. */
    public static Point2D2[] corners(Point2 r) {
        return new Point2D2[] {r.at(0, 0), r.at(0, r.height), r.at(r.width, r.height), r.at(r.width, 0)};
    }

    public static Point2D2[] getCorners(Point2 r) { return corners(r); }

    /** True when p lies in r or within eps of it. */
    public static boolean near(Point2 r, Point2D2 p, double eps) {
        return GeometryUtils.inside(corners(r), p, eps);
    }

    /** True when the rectangle o lies in r, with the tolerance eps. */
    public static boolean near(Point2 r, Point2 o, double eps) {
        for (Point2D2 p : corners(o)) if (!near(r, p, eps)) return false;
        return true;
    }

    public static boolean isNear(Point2 r, Point2 o, double eps) { return near(r, o, eps); }

    public static boolean contains(Point2 r, Point2D2 p, double eps) { return near(r, p, eps); }

    /** True when the segment meets r or passes within eps of it. */
    public static boolean covers(Point2 r, Segment s, double eps) { return intersects(r, s, eps); }

    /** True when the segment comes within the distance d of r. */
    public static boolean intersects(Point2 r, Segment s, double d) {
        return GeometryUtils.distance(corners(r), new Point2D2[] {s.start(), s.end()}) <= d;
    }

    /** True when the rectangle b comes within the distance d of r. */
    public static boolean intersects(Point2 r, Rect b, double d) {
        return GeometryUtils.distance(corners(r), GeometryUtils.corners(b)) <= d;
    }

    /** True when r lies in the rectangle b grown by eps on each side. */
    public static boolean within(Point2 r, Rect b, double eps) {
        // Points on the grown border count as inside, since Rect.contains includes it.
        Rect g = new Rect(b.x - eps, b.y - eps, b.width + 2 * eps, b.height + 2 * eps);
        for (Point2D2 p : corners(r)) if (!g.contains(p)) return false;
        return true;
    }

    /** True when each corner of a lies within tolerance of the same corner of b. */
    public static boolean matches(Point2 a, Point2 b, double tolerance) {
        Point2D2[] p = corners(a), q = corners(b);
        // Corners are compared in order, so the same shape with its corners in another order does
        // not match.
        for (int i = 0; i < 4; i++) if (Point2D2.distance(p[i], q[i]) > tolerance) return false;
        return true;
    }

    /**
     * The point where the segment crosses the border of r, the one nearest the segment's start; a
     * segment that ends within eps of the border gives its end. Null otherwise.
     */
    public static Point2D2 intersection(Point2 r, Segment s, double eps) {
        return GeometryUtils.nearestCrossing(corners(r), s, eps);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Point2)) return false;
        Point2 r = (Point2) o;
        // A NaN field makes a rectangle unequal to itself.
        return r.x == x && r.y == y && r.width == width && r.height == height && r.upX == upX && r.upY == upY;
    }

    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so values that == counts equal also hash alike.
        return java.util.Arrays.hashCode(new double[] {x + 0.0, y + 0.0, width + 0.0, height + 0.0, upX + 0.0, upY + 0.0});
    }

    public String toString() { return "[" + x + ", " + y + ", " + width + " x " + height + ", up " + upX + ", " + upY + "]"; }
}
