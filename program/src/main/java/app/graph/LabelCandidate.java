package app.graph;

import app.geom.Point2;
import app.geom.Rect;

/**
 * The layout of an edge's label: its box, the model that places it along the edge with a
 * parameter, and the places it prefers ({@link LabelSideConstraints}).
 */
public interface LabelCandidate extends LabelGeometry {

    /** The label's box; changing it moves the label. */
    Point2 getBox();

    LabelModel getModel();

    /**
     * The label placers reach this same value through getUserData.
     */
    Object getParameter();

    void setParameter(Object parameter);

    LabelSideConstraints getSideConstraints();

    /**
     * Gives the side constraints, not the box.
     */
    default LabelSideConstraints getPlacement() { return getSideConstraints(); }

    /**
     * Returns the box itself, so changing it moves the label.
     */
    default Point2 getLayoutBounds() { return getBox(); }

    /** The label's box: the label placers change it in place. */
    default Point2 getBounds() { return getBox(); }

    default Rect getSize() { return getBox().getBoundingBox(); }

    /** The label placers keep the model's parameter for the label's place here. */
    default Object getUserData() { return getParameter(); }

    default void setUserData(Object userData) { setParameter(userData); }
}
