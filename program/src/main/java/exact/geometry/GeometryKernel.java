package exact.geometry;

import java.util.Comparator;

/** Exact orders and orientation tests on points with exact coordinates. */
public class GeometryKernel {
    /**
     * Raw compareTo, so the coordinates of the points compared must be comparable to each other.
     */
    private final Comparator<Point2> byX = (a, b) -> a.getX().compareTo(b.getX());
    private final Comparator<Point2> byY = (a, b) -> a.getY().compareTo(b.getY());

    /** Orders points by x. */
    public Comparator primaryOrder() { return byX; }

    /** Orders points by y. */
    public Comparator secondaryOrder() { return byY; }

    /** Orders points by x, then by y. */
    public Comparator lexOrder() { return byX.thenComparing(byY); }

    public Segment2 makeSegment(Point2 start, Point2 end) { return new Segment2(this, start, end); }

    /** 1 when a, b, c turn counter-clockwise (x to the right, y up), -1 when clockwise, 0 on a line. */
    public int orientationOf(Point2 a, Point2 b, Point2 c) {
        ExactNumber abx = b.getX().subtract(a.getX()), aby = b.getY().subtract(a.getY());
        ExactNumber acx = c.getX().subtract(a.getX()), acy = c.getY().subtract(a.getY());
        // Sign of the cross product of ab and ac. For a=(0,0), b=(1,0), c=(0,1): 1*1 - 0*0 = 1,
        // counter-clockwise.
        return abx.multiply(acy).subtract(aby.multiply(acx)).signum();
    }
}
