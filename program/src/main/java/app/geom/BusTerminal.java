package app.geom;

import app.base.Node2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A bus node of the bus router: the node that stands for the bus, whether the bus runs
 * horizontally, its length, its coordinate across, whether it sits on the low shelf, and the
 * port candidates where edges may meet it.
 */
public class BusTerminal {
    /**
     * All fields are fixed at construction.
     */
    private final Node2 node;
    private final boolean horizontal;
    private final double size;
    private final double coordinate;
    private final boolean lowShelf;
    /**
     * The port candidates form a live collection that callers fill through the getter. It is empty
     * at first.
     */
    private final Collection portCandidates = new ArrayList();

    public BusTerminal(Node2 node, boolean horizontal, double size, double coordinate, boolean lowShelf) {
        this.node = node;
        this.horizontal = horizontal;
        this.size = size;
        this.coordinate = coordinate;
        this.lowShelf = lowShelf;
    }

    public Node2 getNode() { return node; }

    public boolean isHorizontal() { return horizontal; }

    public double getSize() { return size; }

    public double getCoordinate() { return coordinate; }

    public boolean isLowShelf() { return lowShelf; }

    public Collection getPortCandidates() { return portCandidates; }
}
