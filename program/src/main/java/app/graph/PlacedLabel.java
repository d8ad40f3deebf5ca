package app.graph;

import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;

/**
 * A place that a model offers an edge's label: the box there, the model's parameter for it and a
 * flag the model gives (set for the places on the edge's own path), with the score a layouter gave it.
 */
public class PlacedLabel implements PlacementContext {
    private final Object owner;
    private final Point2 box;
    private final Object parameter;
    private final boolean flipped;
    /**
     * 0 until a layouter sets it.
     */
    private double score;

    public PlacedLabel(Point2 box, Object parameter, LabelCandidate owner, boolean flipped) {
        this(owner, box, parameter, flipped);
    }

    /** A place with an unturned box of the given size whose anchor (lower left corner) is given. */
    public PlacedLabel(Point2D2 anchor, NodeLabelData size, Object parameter, LabelCandidate owner, boolean flipped) {
        this(owner, new Point2(anchor.x, anchor.y, size.width, size.height), parameter, flipped);
    }

    /**
     * Subclasses may give an owner that is no LabelCandidate.
     */
    protected PlacedLabel(Object owner, Point2 box, Object parameter, boolean flipped) {
        this.owner = owner;
        this.box = box;
        this.parameter = parameter;
        this.flipped = flipped;
    }

    public Point2 getBox() { return box; }

    /**
     * Same box as getBox.
     */
    public Point2 getPosition() { return box; }

    public Object getOwner() { return owner; }

    public Object getData() { return parameter; }

    public boolean isFlipped() { return flipped; }

    public double getScore() { return score; }

    public void setScore(double score) { this.score = score; }

    /**
     * Overrides the default of 0 in PlacementContext, so the rating is whatever score was set.
     */
    public double getWeight() { return score; }
}
