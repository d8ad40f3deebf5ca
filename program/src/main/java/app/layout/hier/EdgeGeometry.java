package app.layout.hier;

import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.SlotRange;

/**
 * Utility class that computes the outline chains of the sides of a
 * possibly rotated shape.
 */
class EdgeGeometry {
    /**
     * Tolerance used both for coordinates and for the sin/cos test.
     */
    private static final double EPSILON = 0.001d;

    private EdgeGeometry() {
    }

    /**
     * Returns the chain of half-lines along the x axis that outline the
     * part of the given shape with the minimum y coordinates.
     *
     * @param theShape the specified shape
     * @return the outline chain
     */
    static SlotRange toTopChain(final Point2 theShape) {
        // For an axis-aligned shape the chain is a single flat span over the bounding box, at its
        // minimum y.
        if (isAxisAligned(theShape)) {
            final Rect box = theShape.getBounds();
            return new SlotRange(box.getX(), box.getX() + box.getWidth(), box
                    .getY());
        }
        // For a rotated shape, the span runs from the leftmost to the rightmost corner at the
        // larger of their two y values. Two sloped segments pass through the topmost corner.
        final PointExtremes ex = new PointExtremes(theShape);
        final Point2D2 minX = ex.getMinX();
        final Point2D2 maxX = ex.getMaxX();
        final Point2D2 minY = ex.getMinY();
        final SlotRange result = new SlotRange(minX.x, maxX.x, Math.max(
                minX.y, maxX.y));
        result.addSegment(minX.x, minY.x, minX.y, slopeBetween(minX, minY));
        result.addSegment(minY.x, maxX.x, minY.y, slopeBetween(minY, maxX));

        return result;
    }

    /**
     * Returns the chain of half-lines along the y axis that outline the
     * part of the given shape with the minimum x coordinates.
     *
     * @param theShape the specified shape
     * @return the outline chain
     */
    static SlotRange toLeftChain(final Point2 theShape) {
        if (isAxisAligned(theShape)) {
            final Rect box = theShape.getBounds();
            return new SlotRange(box.getY(), box.getY() + box.getHeight(), box
                    .getX());
        }
        final PointExtremes ex = new PointExtremes(theShape);
        final Point2D2 minX = ex.getMinX();
        // Despite its name, maxX holds the corner with the largest y here. The chain runs from the
        // topmost corner via the leftmost to the bottommost.
        final Point2D2 maxX = ex.getMaxY();
        final Point2D2 minY = ex.getMinY();
        final SlotRange result = new SlotRange(minY.y, maxX.y, Math.max(
                minY.x, maxX.x));
        // Slopes are inverted because this chain is measured along y: dx/dy instead of dy/dx.
        result.addSegment(minY.y, minX.y, minY.x, invertSlope(slopeBetween(
                minY, minX)));
        result.addSegment(minX.y, maxX.y, minX.x, invertSlope(slopeBetween(
                minX, maxX)));
        return result;
    }

    /**
     * Returns the chain of half-lines along the y axis that outline the
     * part of the given shape with the maximum x coordinates.
     *
     * @param theShape the specified shape
     * @return the outline chain
     */
    static SlotRange toBottomChain(final Point2 theShape) {
        if (isAxisAligned(theShape)) {
            final Rect box = theShape.getBounds();
            // The base value is the box's right edge, x + width.
            return new SlotRange(box.getY(), box.getY() + box.getHeight(), box
                    .getX()
                    + box.getWidth());
        }

        final PointExtremes ex = new PointExtremes(theShape);
        final Point2D2 maxX = ex.getMaxX();
        final Point2D2 maxY = ex.getMaxY();
        final Point2D2 minY = ex.getMinY();
        // The base value is the smaller x of the topmost and bottommost corners.
        final SlotRange result = new SlotRange(minY.y, maxY.y, Math.min(
                minY.x, maxY.x));
        result.addSegment(minY.y, maxX.y, minY.x, invertSlope(slopeBetween(
                minY, maxX)));
        result.addSegment(maxX.y, maxY.y, maxX.x, invertSlope(slopeBetween(
                maxX, maxY)));
        return result;
    }

    /**
     * Returns the reciprocal of the specified slope value.
     *
     * @param theSlope the specified slope value
     * @return the reciprocal of the specified slope value.
     */
    private static double invertSlope(final double theSlope) {
        // 0 and MAX_VALUE swap, matching the sentinels of slopeBetween, so horizontal and vertical
        // trade places. Example: slope 2 becomes 0.5.
        if (theSlope == 0.0d) {
            return Double.MAX_VALUE;
        }
        if (theSlope == Double.MAX_VALUE) {
            return 0.0d;
        }
        return 1 / theSlope;
    }

    /**
     * Returns the chain of half-lines along the x axis that outline the
     * part of the given shape with the maximum y coordinates.
     *
     * @param theShape the specified shape
     * @return the outline chain
     */
    static SlotRange toRightChain(final Point2 theShape) {
        if (isAxisAligned(theShape)) {
            final Rect box = theShape.getBounds();
            // The base value is the box's lower edge, y + height.
            return new SlotRange(box.getX(), box.getX() + box.getWidth(), box
                    .getY()
                    + box.getHeight());
        }
        final PointExtremes ex = new PointExtremes(theShape);
        final Point2D2 minX = ex.getMinX();
        final Point2D2 maxX = ex.getMaxX();
        final Point2D2 maxY = ex.getMaxY();
        final SlotRange result = new SlotRange(minX.x, maxX.x, Math.min(
                minX.y, maxX.y));
        result.addSegment(minX.x, maxY.x, minX.y, slopeBetween(minX, maxY));
        result.addSegment(maxY.x, maxX.x, maxY.y, slopeBetween(maxY, maxX));
        return result;
    }

    /**
     * Returns the slope between p1 and p2. Allows the special case of p2 and
     * p1 being collinear horizontally or vertically, yielding slope=0 or
     * Double.MAX_VALUE, respectively.
     *
     * @param p1 some point
     * @param p2 some other point
     * @return the slope
     */
    private static double slopeBetween(final Point2D2 p1, final Point2D2 p2) {
        // The horizontal test comes first, so nearly coincident points give 0, not MAX_VALUE.
        // Example: (0,0) to (4,2) gives 0.5.
        if (nearlyEqual(p1.y, p2.y)) {
            return 0.0d;
        }
        if (nearlyEqual(p1.x, p2.x)) {
            return Double.MAX_VALUE;
        }
        return (p2.y - p1.y) / (p2.x - p1.x);
    }

    /**
     * Return <code>true</code> if the given values are nearly equal.
     *
     * @param a a value
     * @param b another value
     * @return <code>true</code> if the given values are nearly equal
     */
    private static boolean nearlyEqual(final double a, final double b) {
        // Strict <, so a difference of exactly EPSILON counts as not equal.
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * Returns whether the rotation of the shape is basically axis parallel.
     *
     * @param theShape the specified shape
     * @return whether the rotation of the shape is basically axis parallel
     */
    private static boolean isAxisAligned(final Point2 theShape) {
        final double sin = theShape.getSin();
        final double cos = theShape.getCos();
        // True when the rotation is near a multiple of 90 degrees: sin near 0 with cos near ±1, or
        // cos near 0 with sin near ±1.
        return (nearlyEqual(sin, 0.0d) && (nearlyEqual(cos, 1.0d) || nearlyEqual(
                cos, -1.0d)))
                || (nearlyEqual(cos, 0.0d) && (nearlyEqual(sin, 1.0d) || nearlyEqual(
                sin, -1.0d)));
    }

    /**
     * Helper class that collects the extreme points of some polygon.
     */
    private static class PointExtremes {
        private Point2D2 minY;
        private Point2D2 maxY;
        private Point2D2 minX;
        private Point2D2 maxX;

        /**
         * Initializes the extremes for the corners of the given shape.
         *
         * @param theShape the specified shape
         */
        PointExtremes(final Point2 theShape) {
            // Precondition: the shape has at least one corner.
            final Point2D2[] points = Point2.getCorners(theShape);

            minY = points[0];
            maxY = points[0];
            minX = points[0];
            maxX = points[0];

            for (int i = 1; i < points.length; i++) {
                final Point2D2 point = points[i];
                // Comparisons are strict, so on ties the earlier corner is kept.
                if (point.y > maxY.y) {
                    maxY = point;
                } else {
                    if (point.y < minY.y) {
                        minY = point;
                    }
                }
                if (point.x < minX.x) {
                    minX = point;
                } else {
                    if (point.x > maxX.x) {
                        maxX = point;
                    }
                }
            }
        }

        /**
         * Returns the point with the minimum y coordinate.
         *
         * @return the point with the minimum y coordinate
         */
        public Point2D2 getMinY() {
            return minY;
        }

        /**
         * Returns the point with the maximum y coordinate.
         *
         * @return the point with the maximum y coordinate
         */
        public Point2D2 getMaxY() {
            return maxY;
        }

        /**
         * Returns the point with the minimum x coordinate.
         *
         * @return the point with the minimum x coordinate
         */
        public Point2D2 getMinX() {
            return minX;
        }

        /**
         * Returns the point with the maximum x coordinate.
         *
         * @return the point with the maximum x coordinate
         */
        public Point2D2 getMaxX() {
            return maxX;
        }
    }
}
