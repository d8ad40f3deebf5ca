package app.graph;

import app.geom.Point2;

/** A node's label whose box, model and parameter are set from outside, such as a copy of another label. */
public class MutableEdgeLabel implements EdgeLabel {
    /**
     * Starts as a zero-size box at the origin; model and parameter stay null until set.
     */
    private Point2 box = new Point2(0, 0, 0, 0);
    private EdgeLabelModel model;
    private Object parameter;

    public Point2 getBox() { return box; }

    public void setBox(Point2 box) { this.box = box; }

    public EdgeLabelModel getModel() { return model; }

    public void setModel(EdgeLabelModel model) { this.model = model; }

    public Object getParameter() { return parameter; }

    public void setParameter(Object parameter) { this.parameter = parameter; }
}
