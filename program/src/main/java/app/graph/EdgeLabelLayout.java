package app.graph;

import app.geom.Point2;

/** A place that a model offers a node's label ({@link EdgeLabel}). */
public class EdgeLabelLayout extends PlacedLabel {

    public EdgeLabelLayout(Point2 box, Object parameter, EdgeLabel owner, boolean flipped) {
        // PlacedLabel takes the owner first; box, parameter and flipped follow.
        super(owner, box, parameter, flipped);
    }
}
