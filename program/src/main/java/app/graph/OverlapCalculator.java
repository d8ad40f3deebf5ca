package app.graph;

import app.geom.Rect;

/** Distances between boxes. */
final class OverlapCalculator {
    private OverlapCalculator() {
    }

    /** The shortest distance between the two boxes; 0 where they touch or overlap. */
    static double distance(Rect a, Rect b) {
        // Gap along x, 0 where the boxes' x ranges overlap; for (0, 0, 10, 10) and (13, 14, 5, 5)
        // dx is 3 and dy 4, so the distance is 5.
        double dx = Math.max(0, Math.max(a.x - (b.x + b.width), b.x - (a.x + a.width)));
        double dy = Math.max(0, Math.max(a.y - (b.y + b.height), b.y - (a.y + a.height)));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
