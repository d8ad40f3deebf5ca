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

    /**
     * Same object as getData.
     */
    default Object getParameter() { return getData(); }

    default Point2 getGeometry() { return getBox(); }

    /**
     * Axis-parallel bounding box of the possibly turned label box.
     */
    default Rect getBounds() { return getBox().getBoundingBox(); }

    /** How much overlaps with nodes and other labels count in this place's rating (a weight, 1 by default). */
    default double getOverlapArea() { return 1; }

    /** How much overlaps with edges count in this place's rating (a weight, 1 by default). */
    default double getDistance() { return 1; }

    /** The rating the model or sampler gave this place, from 0 to 1. */
    default double getWeight() { return 0; }
}
