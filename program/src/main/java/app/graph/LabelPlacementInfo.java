package app.graph;

import app.geom.Point2;

/**
 * One edge label as a label layouter is told of it: its box and the places it prefers. The
 * layouter writes the box it chooses back. A graph keeps an array of them per edge, in the order of
 * the edge's labels, under {@link LabelLayoutKey#KEY}.
 */
public class LabelPlacementInfo {
    /**
     * Not final, because setPlacement swaps in another box; the getters always read the present
     * one.
     */
    private Point2 label;
    private final LabelSideConstraints constraints;

    public LabelPlacementInfo(Point2 label, LabelSideConstraints constraints) {
        this.label = label;
        this.constraints = constraints;
    }

    /** The label's box. */
    public Point2 getLabel() { return label; }

    /**
     * getSideConstraints and getConstraints return the same object, fixed at construction and
     * possibly null.
     */
    public LabelSideConstraints getSideConstraints() { return constraints; }

    public LabelSideConstraints getConstraints() { return constraints; }

    /** The anchor (lower left corner) and size of the box. */
    public double getX() { return label.getX(); }

    public double getY() { return label.getY(); }

    /** The anchor of a box given relative to a node's center, as under {@link LabelLayoutKey#CANDIDATES}. */
    public double getOffsetX() { return label.getX(); }

    /**
     * The same numbers as getX and getY; only the frame differs, depending on the key the info
     * came from.
     */
    public double getOffsetY() { return label.getY(); }

    public double getWidth() { return label.getWidth(); }

    public double getHeight() { return label.getHeight(); }

    /** Moves the box's anchor to (x, y). */
    public void setPosition(double x, double y) { label.setLocation(x, y); }

    /** Moves the label to the given box. */
    public void setPlacement(Point2 box) { label = box; }
}
