package app.geom;

import java.util.Comparator;

/** Orders sights by the position of their middle across, relative to a node's centre. */
public class PositionComparator implements Comparator<Object> {
    private final Point2D2 center;

    public PositionComparator(Point2D2 center) {
        this.center = center;
    }

    private double offset(Object o) {
        SightSegment s = (SightSegment) o;
        // A vertical sight is placed by x, a horizontal one by y. For example, a vertical sight
        // spanning 10..30 against centre x 25 gives -5.
        return (s.getMin() + s.getMax()) / 2 - (s.isVertical() ? center.x : center.y);
    }

    public int compare(Object a, Object b) { return Double.compare(offset(a), offset(b)); }
}
