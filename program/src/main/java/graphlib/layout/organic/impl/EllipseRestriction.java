package graphlib.layout.organic.impl;

import java.awt.geom.Rectangle2D;

/** Keeps node boxes inside an axis-parallel ellipse, given by its center and its two radii. */
public class EllipseRestriction implements Restriction {
    private final double cx, cy, rx, ry;

    public EllipseRestriction(double centerX, double centerY, double radiusX, double radiusY) {
        this.cx = centerX;
        this.cy = centerY;
        this.rx = radiusX;
        this.ry = radiusY;
    }

    public boolean contains(NodeState node) {
        return inside(node.x - cx, node.y - cy, node);
    }

    /** The box lies inside when its corner farthest from the center does. */
    private boolean inside(double dx, double dy, NodeState node) {
        // Tests the box corner farthest from the center. rx 10, dx 8 and width 4 give (8+2)/10 =
        // 1, on the rim.
        double fx = (Math.abs(dx) + node.width / 2) / rx;
        double fy = (Math.abs(dy) + node.height / 2) / ry;
        return fx * fx + fy * fy <= 1;
    }

    /** Pulls the center straight toward the ellipse's center until the box fits; a box that never fits ends on the center. */
    public void restrict(NodeState node) {
        double dx = node.x - cx, dy = node.y - cy;
        if (inside(dx, dy, node)) {
            return;
        }
        // Bisection on the share of the offset to keep. lo always fits, since a share of 0 puts
        // the node on the center.
        double lo = 0, hi = 1;
        // 30 halvings bring the share within 2^-30 of the largest that fits.
        for (int i = 0; i < 30; i++) {
            double mid = (lo + hi) / 2;
            if (inside(dx * mid, dy * mid, node)) lo = mid; else hi = mid;
        }
        // lo is the largest share known to fit, so the box ends inside, or on the center.
        node.x = cx + dx * lo;
        node.y = cy + dy * lo;
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry);
    }
}
