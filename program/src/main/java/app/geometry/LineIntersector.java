package app.geometry;

import app.geom.Point2D2;
import app.geom.Ray;

/** Orientation of three points and the crossing of two lines. */
public final class LineIntersector {

    private LineIntersector() {
    }

    /**
     * Twice the signed area of the triangle: positive when (x3, y3) lies left of the line from
     * (x1, y1) to (x2, y2), that is, when the three points run counter-clockwise.
     */
    public static double orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
        return (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
    }

    /** The point where the line through p in direction d meets the line through q in direction e; null when they run parallel. */
    public static Point2D2 intersect(Point2D2 p, Ray d, Point2D2 q, Ray e) {
        double det = d.getX() * e.getY() - d.getY() * e.getX();
        // Only an exact zero counts as parallel. Nearly parallel lines give a huge t and a far
        // point.
        if (det == 0) return null;
        // t solves p + t*d = q + s*e by Cramer's rule. Example: p=(0,0), d=(1,0), q=(2,1), e=(0,1)
        // give det=1, t=2 and the point (2,0).
        double t = ((q.x - p.x) * e.getY() - (q.y - p.y) * e.getX()) / det;
        return new Point2D2(p.x + t * d.getX(), p.y + t * d.getY());
    }
}
