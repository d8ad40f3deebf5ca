package app.layout;

import app.geom.Point2;
import app.graph.MutableEdgeLabel;

/** A copy of a node's label that a layouter gives another node. */
public class LabelCopy extends MutableEdgeLabel {

    /**
     * Lets a layouter set the copy's box through setBox.
     */
    public void setLabelBox(Point2 box) { setBox(box); }
}
