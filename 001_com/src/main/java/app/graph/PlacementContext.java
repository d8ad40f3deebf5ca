package app.graph;

import app.geom.Point2;
import app.geom.Rect;

/** A place that a label model offers a label: the box there and the model's parameter for it. */
public interface PlacementContext {

    Point2 getBox();

    /** The label whose place this is. */
    Object getOwner();

    /** The model's parameter for this place. */
    Object getData();

    default Object getParameter() { return getData(); }

    default Point2 getGeometry() { return getBox(); }

    default Rect getBounds() { return getBox().getBoundingBox(); }
}
