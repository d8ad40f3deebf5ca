package app.graph;

import app.geom.Point2;

/** An edge's label whose box, model, parameter and preferred places are set from outside. */
public class MutableLabelCandidate implements LabelCandidate {
    /**
     * Starts as a zero-size box at the origin; model and parameter stay null until set.
     */
    private Point2 box = new Point2(0, 0, 0, 0);
    private LabelModel model;
    private Object parameter;
    /**
     * A fresh set of constraints per candidate, so changing one candidate's constraints leaves the
     * others alone; null only after setting null.
     */
    private LabelSideConstraints constraints = new LabelSideConstraints();

    public Point2 getBox() { return box; }

    public void setBox(Point2 box) { this.box = box; }

    /**
     * Same as setBox.
     */
    public void setLayoutBounds(Point2 box) { setBox(box); }

    public LabelModel getModel() { return model; }

    public void setModel(LabelModel model) { this.model = model; }

    public Object getParameter() { return parameter; }

    public void setParameter(Object parameter) { this.parameter = parameter; }

    public LabelSideConstraints getSideConstraints() { return constraints; }

    public void setSideConstraints(LabelSideConstraints constraints) { this.constraints = constraints; }

    /**
     * Same as setSideConstraints.
     */
    public void setPlacement(LabelSideConstraints constraints) { setSideConstraints(constraints); }
}
