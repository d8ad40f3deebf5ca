package exact.geometry;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * This is a tool for telling where a point stands with respect to a closed
 * curve defined by a polygon.
 * 
 * PointLocator keeps the points and the segments joining each point to the next
 * one. A point is first tested against the bounding box of the curve (defined by
 * the points having extreme coordinates); a point outside it is outside. Then a
 * point lying on any of the segments is on the boundary. Otherwise the segments
 * crossed by a ray from the point are counted: if the count is even, the point
 * falls outside the area described by the curve; if it is odd, it falls inside.
 */

public class PointLocator {

    /** Region code for points on the boundary */
    public static final int BOUNDARY = 0;

    /** Region code for points inside */
    public static final int INSIDE = 1;

    /** Orientation code for a counter-clockwise sequence */
    public static final int LEFT = 0;

    /** Orientation code for a clockwise sequence */
    public static final int RIGHT = 1;

    /** Region code for points outside */
    public static final int OUTSIDE = 2;

    /**
     * Supplies the orderings, segment construction and orientation test; every comparison in this
     * class goes through it.
     */
    private GeometryKernel kernel;

    private Point2[] points;
    private Segment2[] segments;
    
    private Point2 minPrimary;
    private Point2 maxPrimary;
    private Point2 minSecondary;
    private Point2 maxSecondary;
    
    /**
     * LEFT or RIGHT. Without flip it is always LEFT, because clockwise input is stored reversed.
     */
    int orientation;

    /**
     * Construct a locator from an array of points (taken in the order given).
     * If <code>flip</code> is set, the orientation of the sequence becomes the
     * orientation of the locator; otherwise the orientation is zero and a
     * clockwise sequence is stored in reverse order.
     */
    public PointLocator(Point2[] p, boolean flip, GeometryKernel kernel)
    {
        this.kernel = kernel;
        boolean reverse = false;
        // Computed on the input order before any reversal: 1 means clockwise, 0 counter-clockwise.
        int clockwise = computeWinding(p);
        if (flip) {
            orientation = clockwise;
        } else {
            orientation = LEFT;
            if (clockwise == 1) reverse = true;
        }
        // An empty array fails at p[0] below, so at least one point is required.
        points = new Point2[p.length];
        segments = new Segment2[points.length];
        Comparator xcomp = kernel.primaryOrder();
        Comparator ycomp = kernel.secondaryOrder();
        // Start every extreme at the first point so the loop only has to widen them.
        minPrimary = p[0];
        maxPrimary = p[0];
        minSecondary = p[0];
        maxSecondary = p[0];
        for (int i=0; i<p.length; i++) {
            Point2 point = p[i];
            if (reverse) {
                // Reversing fills the arrays from the end. Each segment joins a point to its
                // predecessor in the input, which is its successor in the stored order, so
                // segments[k] still starts at points[k].
                points[points.length-i-1] = point;
                segments[segments.length-i-1] = kernel.makeSegment(point, p[(i-1+p.length)%p.length]);
            } else {
                points[i] = point;
                // The modulo closes the curve: the last point joins back to the first.
                segments[i] = kernel.makeSegment(point, p[(i+1)%p.length]);
            }
            if (xcomp.compare(point, minPrimary) < 0) minPrimary = point;
            if (xcomp.compare(point, maxPrimary) > 0) maxPrimary = point;
            if (ycomp.compare(point, minSecondary) < 0) minSecondary = point;
            if (ycomp.compare(point, maxSecondary) > 0) maxSecondary = point;
        }
    }
    
    /**
     * Check whether a point is inside, on the boundary or outside
     */
    public int classify(Point2 p)
    {
        Comparator xcomp = kernel.primaryOrder();
        Comparator ycomp = kernel.secondaryOrder();
        int m1 = xcomp.compare(p, minPrimary);
        int M1 = xcomp.compare(p, maxPrimary);
        int m2 = ycomp.compare(p, minSecondary);
        int M2 = ycomp.compare(p, maxSecondary);
        // Anything beyond one of the four extreme points, in its own order, cannot be on the
        // curve, so the segment tests are skipped.
        if (m1 < 0 || M1 > 0 || m2 < 0 || M2 > 0) return OUTSIDE; 
        int intersections = 0;
        // The boundary test must come before counting crossings, because a point on a segment
        // would otherwise be counted as inside or outside.
        for (int i=0; i<segments.length; i++) {
            if (segments[i].contains(p)) return BOUNDARY;
        }
        Comparator vertCompare = kernel.primaryOrder();
        for (int i=0; i<segments.length; i++) {
            Point2 a = segments[i].start();
            Point2 b = segments[i].end();
            int order = vertCompare.compare(a, b);
            // Segments whose endpoints compare equal in the primary order cannot be crossed by the
            // ray, so they are not counted.
            if (order == 0) continue;
            // order the endpoints so that a precedes b
            if (order > 0) {
                Point2 t = a;
                a = b;
                b = t;
            }
            // The range is half-open (a inclusive, b exclusive). A vertex shared by two segments
            // is then counted once, not twice.
            if (vertCompare.compare(a, p) <= 0 &&
                    vertCompare.compare(p, b) < 0) {
                // Only segments on one side of the point, by the orientation sign, count as
                // crossings of the ray.
                if (kernel.orientationOf(a, b, p) < 0) intersections++;
            }
        }
        // An odd number of crossings means inside.
        return ((intersections&1) == 0) ? OUTSIDE : INSIDE;
    }
    
    /**
     * Obtain the "left-right" status of a point; BOUNDARY is reported as zero, INSIDE
     * as +1 and OUTSIDE as -1 if orientation is zero (the default), or conversely
     * otherwise
     */
    public int sideOf(Point2 p)
    {
        int region = classify(p);
        switch (region) {
            case BOUNDARY: return 0;
            // With a clockwise orientation the meaning of inside and outside is swapped.
            case INSIDE: return (orientation==LEFT) ? 1 : -1;
            case OUTSIDE: return (orientation==LEFT) ? -1 : 1;
            default: throw new RuntimeException("Illegal return value of regionOf: "+region);
        }
    }
    
    /**
     * Use a Segment2 "collector" to pick a point from each segment of this point
     * locator and collect the non-null ones together in a single array, which is
     * returned
     */
    public Point2[] collectFromSegments(Segment2 collector)
    {
        ArrayList list = new ArrayList();
        for (int i=0; i<segments.length; i++) {
            Point2 p = collector.pick(segments[i]);
            if (p != null) list.add(p);
        }
        // Null picks are dropped, so the result can be shorter than the number of segments.
        return (Point2[]) list.toArray(new Point2[list.size()]);
    }

    /**
     * Obtain this point locator's orientation
     */
    public int getOrientation()
    {
        return orientation;
    }
    
    /**
     * Get the orientation of a sequence (counter-clockwise == 0, clockwise == 1)
     */
    protected int computeWinding(Point2[] p)
    {
        // The lexicographically smallest point is an extreme vertex. The turn taken at it gives
        // the winding of the whole sequence.
        int n = p.length;
        Point2 min = p[0];
        int minIndex = 0;
        Comparator lexOrder = kernel.lexOrder();
        for (int i=1; i<n; i++) {
            Point2 v = p[i];
            if (lexOrder.compare(v, min) < 0) {
                min = v;
                minIndex = i;
            }
        }
        // The predecessor wraps to the last point when the minimum is first.
        Point2 before = minIndex <= 0 ? p[p.length-1] : p[minIndex-1];
        Point2 after;
        // Advance the successor until it is not collinear with the previous point and the minimum.
        // Stop when the scan comes back to the predecessor, which means all the points are
        // collinear.
        for (int i=minIndex; true; i++) {
            after = p[i%n];
            int orientation = kernel.orientationOf(before, min, after);
            // A negative turn means clockwise (1). A collinear sequence is reported as
            // counter-clockwise (0).
            if (orientation != 0 || after == before) return (orientation < 0) ? 1 : 0;
        }
    }
    
}
