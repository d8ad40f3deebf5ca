package app.dragdrop;

import app.geom.Point2D2;

/**
 * Follows a dragged label and snaps its anchor to the canvas grid while the canvas is in grid
 * mode.
 */
public class Tracker {
    private GraphCanvas canvas;
    private Handle handle;

    public Tracker(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    public void attach(GraphCanvas canvas) { this.canvas = canvas; }

    /** A drag of the handle starts at the world point. */
    public void start(Point2D2 point, Handle handle) {
        // The point is not kept; snapping only needs to know that a handle is being tracked, until
        // reset.
        this.handle = handle;
    }

    /** The point moved to the nearest grid point while tracking in grid mode; else the point itself. */
    public Point2D2 snap(Point2D2 p) {
        if (handle == null || canvas == null || !canvas.isGridMode()) return p;
        double r = canvas.getGridResolution();
        // Snaps the point itself, rounding halves to even. For example, with a grid of 10, (14,
        // 25) becomes (10, 20).
        return new Point2D2(Math.rint(p.x / r) * r, Math.rint(p.y / r) * r);
    }

    /** A move that is not snapped; snapping keeps nothing between moves, so there is nothing to drop. */
    public void cancelSnapping() {
    }

    public void reset() {
        handle = null;
    }
}
