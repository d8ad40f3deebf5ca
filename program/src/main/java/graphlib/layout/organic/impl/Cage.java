package graphlib.layout.organic.impl;

import java.util.List;

/**
 * The shape a layout is drawn into: a rectangle or an ellipse that pulls back the node centers
 * straying outside it at each step, or an aspect ratio that the finished layout is stretched to.
 * One shape at a time: each setter replaces what the one before set.
 */
public class Cage implements Item {
    /**
     * Shape codes; NONE makes step do nothing.
     */
    private static final byte NONE = 0, RECTANGLE = 1, ELLIPSE = 2;

    private byte shape = NONE;
    private double x, y, width, height;
    private double aspectRatio;

    public Cage() {
    }

    /**
     * Leaves x, y, width and height as they are; with shape NONE they are not used.
     */
    public void reset() {
        shape = NONE;
        aspectRatio = 0;
    }

    public void setRectangle(double x, double y, double width, double height) {
        set(RECTANGLE, x, y, width, height);
    }

    public void setEllipse(double x, double y, double width, double height) {
        set(ELLIPSE, x, y, width, height);
    }

    /**
     * Radius 5 about (10, 10) gives the box at (5, 5) that is 10 by 10.
     */
    public void setCircle(double centerX, double centerY, double radius) {
        set(ELLIPSE, centerX - radius, centerY - radius, 2 * radius, 2 * radius);
    }

    /** Width to height of the finished layout's node centers. */
    public void setAspectRatio(double ratio) {
        // Clears any rectangle or ellipse, so only the ratio applies.
        reset();
        aspectRatio = ratio;
    }

    private void set(byte shape, double x, double y, double width, double height) {
        reset();
        this.shape = shape;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    private boolean outside(NodeState n) {
        if (shape == RECTANGLE) {
            return n.x < x || n.x > x + width || n.y < y || n.y > y + height;
        }
        // Position relative to the ellipse's center in half-widths and half-heights, so the rim
        // gives 1. For width 4 at x 0, n.x 4 gives fx 1.
        double fx = (n.x - x - width / 2) / (width / 2), fy = (n.y - y - height / 2) / (height / 2);
        return fx * fx + fy * fy > 1;
    }

    /** Moves each center outside the shape toward the shape's center, by at most the temperature. */
    public void step(List<NodeState> nodes, double temperature) {
        if (shape == NONE) {
            return;
        }
        double cx = x + width / 2, cy = y + height / 2;
        for (NodeState n : nodes) {
            if (outside(n)) {
                double dx = cx - n.x, dy = cy - n.y, d = Math.hypot(dx, dy);
                // Capped by the distance, so a node never passes the shape's center.
                double move = Math.min(d, temperature);
                n.x += dx / d * move;
                n.y += dy / d * move;
            }
        }
    }

    /** Stretches the layout about its center along one axis until its centers' bounds have the aspect ratio. */
    public void finish(List<NodeState> nodes) {
        // With no ratio set, or fewer than two nodes, nothing is stretched.
        if (aspectRatio <= 0 || nodes.size() < 2) {
            return;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (NodeState n : nodes) {
            minX = Math.min(minX, n.x);
            maxX = Math.max(maxX, n.x);
            minY = Math.min(minY, n.y);
            maxY = Math.max(maxY, n.y);
        }
        double w = maxX - minX, h = maxY - minY;
        // Centers on one line have no ratio to correct, and dividing by zero is avoided.
        if (w == 0 || h == 0) {
            return;
        }
        double fx = 1, fy = 1;
        // Only widens one axis, never shrinks. w 100, h 100, ratio 2 gives fx 2. w 400, h 100,
        // ratio 2 gives fy 2, making the height 200.
        if (w / h < aspectRatio) fx = aspectRatio * h / w; else fy = w / (aspectRatio * h);
        double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
        for (NodeState n : nodes) {
            n.x = cx + (n.x - cx) * fx;
            n.y = cy + (n.y - cy) * fy;
        }
    }
}
