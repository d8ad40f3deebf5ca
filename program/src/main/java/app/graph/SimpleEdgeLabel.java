package app.graph;

import app.geom.Point2;

/** A node's label that stands for a place while it is tried, under the setter names its callers use. */
public class SimpleEdgeLabel extends MutableEdgeLabel {

    /**
     * Both setters only forward to the inherited ones.
     */
    public void setModelParameter(Object parameter) { setParameter(parameter); }

    public void setPosition(Point2 box) { setBox(box); }
}
