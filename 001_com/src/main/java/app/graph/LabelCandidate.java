package app.graph;

import app.geom.Point2;

/**
 * The layout of an edge's label: its box, the model that places it along the edge with a
 * parameter, and the places it prefers ({@link LabelSideConstraints}).
 */
public interface LabelCandidate {

    /** The label's box; changing it moves the label. */
    Point2 getBox();

    LabelModel getModel();

    Object getParameter();

    void setParameter(Object parameter);

    LabelSideConstraints getSideConstraints();

    default LabelSideConstraints getPlacement() { return getSideConstraints(); }

    default Point2 getLayoutBounds() { return getBox(); }
}
