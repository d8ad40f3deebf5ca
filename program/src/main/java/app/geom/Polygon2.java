package app.geom;

/** A polygon given by its corners in order. */
public class Polygon2 {
    private final Point2D2[] corners;

    public Polygon2(Rect r) {
        // Only rectangles can be given; the corners come in the order GeometryUtils.corners gives
        // them.
        corners = GeometryUtils.corners(r);
    }

    /**
     * The point where the segment crosses the polygon's border, the one nearest the segment's
     * start; a segment that ends within eps of the border gives its end. Null otherwise.
     */
    public static Point2D2 intersect(Polygon2 polygon, Segment s, double eps) {
        return GeometryUtils.nearestCrossing(polygon.corners, s, eps);
    }
}
