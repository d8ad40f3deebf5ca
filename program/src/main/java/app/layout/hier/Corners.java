package app.layout.hier;

import app.geom.Box;
import app.geom.Point2D2;

/**
 * The corners of a box that stands with the middle of its upper side at its location: first the
 * upper left, then upper right, lower right and lower left.
 */
final class Corners {
    private Corners() {
    }

    /**
     * The location is the middle of the upper side: a box 20 wide at (50, 10) has this corner at
     * (40, 10).
     */
    static Point2D2 firstCorner(Box box) {
        Point2D2 p = box.getDimensions();
        return new Point2D2(p.x - box.width / 2, p.y);
    }

    static Point2D2 secondCorner(Box box) {
        Point2D2 p = box.getDimensions();
        return new Point2D2(p.x + box.width / 2, p.y);
    }

    /**
     * The lower corners add the height to y, so y grows downward.
     */
    static Point2D2 thirdCorner(Box box) {
        Point2D2 p = box.getDimensions();
        return new Point2D2(p.x + box.width / 2, p.y + box.height);
    }

    static Point2D2 fourthCorner(Box box) {
        Point2D2 p = box.getDimensions();
        return new Point2D2(p.x - box.width / 2, p.y + box.height);
    }
}
