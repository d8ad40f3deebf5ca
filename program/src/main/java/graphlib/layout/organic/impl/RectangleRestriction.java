package graphlib.layout.organic.impl;

import java.awt.geom.Rectangle2D;

/** Keeps node boxes inside a rectangle. A box wider or higher than the rectangle is centered on it in that direction. */
public class RectangleRestriction implements Restriction {
    private final Rectangle2D rect;

    public RectangleRestriction(Rectangle2D rect) {
        // The rectangle is copied here and in getBounds, so later changes on either side don't
        // reach the other.
        this.rect = (Rectangle2D) rect.clone();
    }

    public boolean contains(NodeState node) {
        return node.x - node.width / 2 >= rect.getMinX() && node.x + node.width / 2 <= rect.getMaxX()
            && node.y - node.height / 2 >= rect.getMinY() && node.y + node.height / 2 <= rect.getMaxY();
    }

    public void restrict(NodeState node) {
        node.x = clamp(node.x, rect.getMinX() + node.width / 2, rect.getMaxX() - node.width / 2);
        node.y = clamp(node.y, rect.getMinY() + node.height / 2, rect.getMaxY() - node.height / 2);
    }

    private static double clamp(double v, double min, double max) {
        // A box too large for the rectangle gives min above max and is centered: width 120 in
        // 0..100 gives min 60, max 40, center 50.
        return min > max ? (min + max) / 2 : Math.max(min, Math.min(max, v));
    }

    public Rectangle2D getBounds() {
        return (Rectangle2D) rect.clone();
    }
}
