package app.label.placement;

import app.geom.GeometryUtils;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;

/** Distances between the shapes that label placement compares; 0 where they meet. */
final class DistanceUtil {

    private DistanceUtil() {
    }

    static double distance(Segment s, Point2D2 p) { return GeometryUtils.distance(p, s.start(), s.end()); }

    /**
     * The box is compared as its corner points. The point goes in as a one-point array so the same
     * point-set distance applies.
     */
    static double distance(Point2 box, Point2D2 p) {
        return GeometryUtils.distance(Point2.corners(box), new Point2D2[] {p});
    }

    static double distance(Rect r, Point2 box) {
        return GeometryUtils.distance(GeometryUtils.corners(r), Point2.corners(box));
    }
}
