package app.dragdrop;

import app.geom.Point2D2;
import app.geom.Rect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;

/**
 * Snaps dragged nodes to the canvas grid: the upper left corner of the dragged bounds lands on a
 * grid point. Its drawable shows the snapped bounds.
 */
public class SnapContext {
    private GraphCanvas canvas;
    /**
     * Snapping is on from the start.
     */
    private boolean active = true;
    private Point2D2 anchor;
    private Rect bounds, snapped;
    private final Drawable drawable = new Drawable() {
        public void paint(Graphics2D g) {
            // Nothing is drawn until the first snap of a drag.
            if (snapped == null) return;
            g.setColor(Color.gray);
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {3, 3}, 0));
            g.draw(new Rectangle2D.Double(snapped.x, snapped.y, snapped.width, snapped.height));
        }

        public Rectangle getBounds() {
            // A negative size marks an empty area when there is nothing to show.
            if (snapped == null) return new Rectangle(0, 0, -1, -1);
            return new Rectangle2D.Double(snapped.x, snapped.y, snapped.width, snapped.height).getBounds();
        }
    };

    public SnapContext(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    public void setActive(boolean active) { this.active = active; }

    public Drawable getDrawable() { return drawable; }

    public void initialize(GraphCanvas canvas) { this.canvas = canvas; }

    /**
     * A drag starts at the anchor, moving the given nodes and edges whose bounds are given; the
     * fixed parts do not move.
     */
    public void initializeDrag(Point2D2 anchor, List moving, Collection movingEdges, Collection fixed, Rect bounds) {
        this.anchor = anchor;
        this.bounds = bounds;
        // Drops the previous drag's outline.
        this.snapped = null;
    }

    /** The mouse point moved so that the dragged bounds' corner lies on the grid; unchanged while inactive. */
    public Point2D2 snap(Point2D2 p) {
        // Passes the point through until initializeDrag has set the anchor; the bounds are set
        // together with it.
        if (!active || anchor == null || canvas == null) return p;
        double r = canvas.getGridResolution();
        // This is where the bounds' corner would be if it followed the mouse. For example, bounds
        // x 13, anchor 100 and p 110 give 23. With a grid of 10 that snaps to 20, and 107 is
        // returned.
        double x = bounds.x + p.x - anchor.x, y = bounds.y + p.y - anchor.y;
        // Math.rint rounds halves to the even multiple.
        double sx = Math.rint(x / r) * r, sy = Math.rint(y / r) * r;
        snapped = new Rect(sx, sy, bounds.width, bounds.height);
        return new Point2D2(p.x + sx - x, p.y + sy - y);
    }

    public void cleanUp() {
        anchor = null;
        bounds = null;
        snapped = null;
    }
}
