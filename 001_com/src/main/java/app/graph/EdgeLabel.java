package app.graph;

import app.geom.Point2;

/**
 * The layout of a node's label (the library calls node labels so; an edge's labels are
 * {@link LabelCandidate}s): its box, and the model that places it relative to the node's box
 * with a parameter.
 */
public interface EdgeLabel {

    /** The label's box; changing it moves the label. */
    Point2 getBox();

    EdgeLabelModel getModel();

    /** The model's parameter for the label's place; a label that keeps none gives null. */
    default Object getParameter() { return null; }

    /** Sets the model's parameter for the label's place; a label that keeps none ignores it. */
    default void setParameter(Object parameter) { }

    default Point2 getLayoutBounds() { return getBox(); }

    default Point2 getLabelBox() { return getBox(); }

    default Point2 getLabelLayout() { return getBox(); }

    default Object getModelParameter() { return getParameter(); }
}
