package app.geom;

import app.geometry.PointList;

/** An immutable polyline: its points in order and the segments between them. */
public class Path implements PointList {
    private final Point2D2[] points;

    public Path(Point2D2[] points) {
        // The copy keeps later changes to the caller's array out of the path.
        this.points = points.clone();
    }

    /** The number of points. */
    public int size() { return points.length; }

    public int pointCount() { return points.length; }

    /**
     * On a path with no points, this and lastPoint throw ArrayIndexOutOfBoundsException.
     */
    public Point2D2 firstPoint() { return points[0]; }

    public Point2D2 lastPoint() { return points[points.length - 1]; }

    /** The segment from point i to point i + 1. */
    public Segment segmentAt(int i) { return new Segment(points[i], points[i + 1]); }

    public Segment getSegment(int i) { return segmentAt(i); }

    public SegmentIterator segments() {
        // With one point or none there are no segments. The max keeps the array size at 0 for an
        // empty path.
        Segment[] s = new Segment[Math.max(0, points.length - 1)];
        for (int i = 0; i < s.length; i++) s[i] = segmentAt(i);
        return new SegmentIterator(s);
    }

    public SegmentIterator lineSegments() { return segments(); }

    public PointIterator points() { return new PointIterator(points); }

    public PointIterator cursor() { return points(); }

    /**
     * This returns a copy, so changing it does not change the path.
     */
    public Point2D2[] toArray() { return points.clone(); }

    /** The same points from the last to the first. */
    public Path reversed() {
        Point2D2[] r = new Point2D2[points.length];
        for (int i = 0; i < r.length; i++) r[i] = points[points.length - 1 - i];
        return new Path(r);
    }

    /** The summed length of the segments. */
    public double length() {
        double l = 0;
        for (int i = 1; i < points.length; i++) l += Point2D2.distance(points[i - 1], points[i]);
        return l;
    }

    public String toString() { return java.util.Arrays.toString(points); }
}
