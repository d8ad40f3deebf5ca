package app.geom;

/** A cursor over the points of a path. */
public class PointIterator extends GeomCursor {

    public PointIterator(Point2D2[] points) {
        super(points);
    }

    public Point2D2 current() { return (Point2D2) super.current(); }

    public Point2D2 point() { return current(); }

    /**
     * Returns the point before advancing, so the first call gives the first point.
     */
    public Point2D2 next() {
        Point2D2 p = current();
        advance();
        return p;
    }
}
