package exact.geometry;

/** The segment between two exact points; its tests go through the kernel that made it. */
public class Segment2 {
    private final GeometryKernel kernel;
    private final Point2 start;
    private final Point2 end;

    /**
     * Package-private: segments come from GeometryKernel.makeSegment and use its orders.
     */
    Segment2(GeometryKernel kernel, Point2 start, Point2 end) {
        this.kernel = kernel;
        this.start = start;
        this.end = end;
    }

    public Point2 start() { return start; }

    public Point2 end() { return end; }

    /** True when p lies on this segment, its ends included. */
    public boolean contains(Point2 p) {
        // Collinear first, then p within both the x and the y range of the ends. The check on both
        // ranges also covers vertical and horizontal segments.
        return kernel.orientationOf(start, end, p) == 0 && between(kernel.primaryOrder().compare(p, start),
            kernel.primaryOrder().compare(p, end)) && between(kernel.secondaryOrder().compare(p, start),
            kernel.secondaryOrder().compare(p, end));
    }

    private static boolean between(int toStart, int toEnd) {
        // A product of zero or less means p equals an end or lies between them. For example,
        // compares of -1 and 1 give -1.
        return Integer.signum(toStart) * Integer.signum(toEnd) <= 0;
    }

    /** The end of s (its start first) that lies on this segment, null when neither does. */
    public Point2 pick(Segment2 s) {
        // The start of s is tried first, so when both ends lie on this segment the start is
        // returned.
        return contains(s.start) ? s.start : contains(s.end) ? s.end : null;
    }

    public String toString() { return start + " - " + end; }
}
