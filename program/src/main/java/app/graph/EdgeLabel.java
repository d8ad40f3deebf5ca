package app.graph;

import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Rect;

/**
 * The layout of a node's label (the library calls node labels so; an edge's labels are
 * {@link LabelCandidate}s): its box, and the model that places it relative to the node's box
 * with a parameter.
 */
public interface EdgeLabel extends LabelGeometry {

    /** The label's box; changing it moves the label. */
    Point2 getBox();

    EdgeLabelModel getModel();

    /** The model's parameter for the label's place; a label that keeps none gives null. */
    default Object getParameter() { return null; }

    /** Sets the model's parameter for the label's place; a label that keeps none ignores it. */
    default void setParameter(Object parameter) { }

    /**
     * These return the box itself, so changes made through any of them move the label.
     */
    default Point2 getLayoutBounds() { return getBox(); }

    default Point2 getLabelBox() { return getBox(); }

    default Point2 getLabelLayout() { return getBox(); }

    /**
     * Null, like getUserData, for a label that keeps no parameter.
     */
    default Object getModelParameter() { return getParameter(); }

    default NodeLabelData getLabelData() { return getBox().getLabelData(); }

    /** The label's box: the label placers change it in place. */
    default Point2 getBounds() { return getBox(); }

    default Rect getSize() { return getBox().getBoundingBox(); }

    /** The label placers keep the model's parameter for the label's place here. */
    default Object getUserData() { return getParameter(); }

    /**
     * Ignored by a label that keeps no parameter, and getUserData then stays null.
     */
    default void setUserData(Object userData) { setParameter(userData); }
}
