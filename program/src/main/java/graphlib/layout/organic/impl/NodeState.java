package graphlib.layout.organic.impl;

import app.base.Node2;

/**
 * What a {@link LayoutEngine} knows of one node: its center and size, and the factors set through
 * the {@link Scheduler}. Weight scales how strongly the node pushes the others away, mass how
 * slowly it moves, offset widens the room it keeps around its box, and nodes push away only the
 * nodes of their own layer.
 */
public class NodeState {
    final Node2 node;
    double x, y, width, height;
    /**
     * Weight and mass start at 1 so unset nodes count evenly; offset and layer start at 0, so by
     * default all nodes share one layer.
     */
    double weight = 1, mass = 1, offset, layer;
    /** True once the size came through the scheduler; the graph's size is then no longer read. */
    boolean sized;
    /** The move summed up in the current step. */
    double dx, dy;

    NodeState(Node2 node) {
        this.node = node;
    }

    public Node2 getNode() { return node; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getWidth() { return width; }

    public double getHeight() { return height; }

    public double getWeight() { return weight; }

    public double getMass() { return mass; }

    public double getOffset() { return offset; }

    public double getLayer() { return layer; }

    /** Moves the center. */
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** The radius the forces count with: half the larger side of the box plus the offset. */
    double radius() {
        // The box counts as a circle over its longer side: 30 by 10 with offset 5 gives 15 + 5 =
        // 20.
        return Math.max(width, height) / 2 + offset;
    }
}
