package app.dragdrop;

import app.base.NodeList2;
import app.geom.Point2D2;
import app.geom.Rect;

/**
 * Snaps a resize to the canvas grid: the sides of the resized bounds that the handle moves land
 * on grid lines (with proportional resizing, only the first moved side of the horizontal and the
 * vertical is snapped, horizontal first).
 */
public class SnapHandle {
    private GraphCanvas canvas;
    /**
     * Snapping stays off until activate is called.
     */
    private boolean active;
    private Point2D2 press;
    private Rect bounds;

    public SnapHandle(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    public void activate(GraphCanvas canvas) {
        this.canvas = canvas;
        active = true;
    }

    public void deactivate() {
        active = false;
        reset();
    }

    /** A resize of the nodes, whose joint bounds are given, starts at the press point. */
    public void initialize(Point2D2 press, NodeList2 nodes, Rect bounds) {
        this.press = press;
        this.bounds = bounds;
    }

    /** Forgets the resize that was set up. */
    public void reset() {
        press = null;
        bounds = null;
    }

    /**
     * The mouse point moved so that the sides that the handle (0 upper left … 7 right) moves lie on
     * the grid; unchanged when no resize is set up.
     */
    public Point2D2 snap(Point2D2 p, byte direction, boolean proportional, boolean keepCenter) {
        if (!active || press == null || bounds == null || canvas == null) return p;
        double r = canvas.getGridResolution(), dx = p.x - press.x, dy = p.y - press.y, x = p.x, y = p.y;
        // Handles 0 to 2 are the top row, 3 to 5 the bottom row, 6 the left side and 7 the right
        // side.
        boolean west = direction == 0 || direction == 3 || direction == 6;
        boolean east = direction == 2 || direction == 5 || direction == 7;
        boolean north = direction <= 2, south = direction >= 3 && direction <= 5;
        if (west || east) {
            double side = (west ? bounds.x : bounds.x + bounds.width) + dx;
            // Shifts by the moved side's distance to the nearest grid line. For example, a right
            // side at 103 moved by 5 lies at 108; with a grid of 10, x grows by 2.
            x += Math.rint(side / r) * r - side;
        }
        // In a proportional resize that moves a horizontal side, the vertical side follows the
        // aspect ratio, so it is not snapped on its own.
        if ((north || south) && !(proportional && (west || east))) {
            double side = (north ? bounds.y : bounds.y + bounds.height) + dy;
            y += Math.rint(side / r) * r - side;
        }
        return new Point2D2(x, y);
    }
}
