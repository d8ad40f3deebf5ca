package app.dragdrop;

import app.base.Digraph;
import app.base.Edge;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.graph.LabelCandidate;
import app.graph.LabelModel;
import app.graph.LabelSideConstraints;
import app.graph.NodeBounds2;

/**
 * A label of an edge in a graph view. Its model ({@link SmartEdgeLabelModel} unless set)
 * places it along the path of the edge component that holds it, between the boxes of the end
 * nodes, so it follows the edge; as the layout graph sees it, it is the edge's
 * {@link LabelCandidate}, with the places it prefers.
 */
public abstract class EdgeLabelComponent extends Label implements LabelCandidate, ShapeHandle {
    /**
     * Set by the edge component that holds the label; null while the label has no owner.
     */
    EdgeComponent realizer;
    private LabelModel model = new SmartEdgeLabelModel();
    private LabelSideConstraints constraints;
    private byte placementCode;
    private double ratio = 0.5;

    public EdgeLabelComponent() {
    }

    public EdgeLabelComponent(String text) {
        setText(text);
    }

    /**
     * The model and side constraints become the same objects as the other label's; changes to a
     * shared constraints object show in both.
     */
    public EdgeLabelComponent(EdgeLabelComponent label) {
        adopt(label);
        model = label.model;
        constraints = label.constraints;
        placementCode = label.placementCode;
        ratio = label.ratio;
    }

    /** A copy of the label without an owner. */
    public EdgeLabelComponent createCopy() { return new EdgeLabel(this); }

    public EdgeComponent getRealizer() { return realizer; }

    public EdgeComponent getComponent() { return realizer; }

    public Edge getEdge() { return realizer == null ? null : realizer.getEdge(); }

    protected Digraph graph() { return getEdge() == null ? null : getEdge().graph(); }

    public LabelModel getModel() { return model; }

    public LabelModel getLabelModel() { return model; }

    /**
     * Resets the parameter to the model's default; the model must not be null.
     */
    public void setModel(LabelModel model) { setModel(model, model.createDefaultParameter()); }

    public void setModel(LabelModel model, Object parameter) {
        this.model = model;
        setModelParameter(parameter);
    }

    public void setLabelModel(LabelModel model, Object parameter) { setModel(model, parameter); }

    public Object getModelParameter() {
        // Without a set parameter, each call makes a new default one, so changes to the result are
        // not kept.
        return modelParameter != null ? modelParameter : model.createDefaultParameter();
    }

    public Object getParameter() { return getModelParameter(); }

    public LabelSideConstraints getSideConstraints() {
        // Without set constraints, each call makes new ones; changes to the result are not stored,
        // use setConstraints.
        return constraints != null ? constraints : new LabelSideConstraints();
    }

    public void setConstraints(LabelSideConstraints constraints) { this.constraints = constraints; }

    public LabelSideConstraints getPreferredPlacement() { return getSideConstraints(); }

    public void setPreferredPlacement(LabelSideConstraints constraints) { setConstraints(constraints); }

    public byte getPlacementCode() { return placementCode; }

    public void setPlacementCode(byte code) { placementCode = code; }

    public double getRatio() { return ratio; }

    public void setRatio(double ratio) { this.ratio = ratio; }

    /** What the label shows. */
    public Object getContent() { return getText(); }

    /** The parameter of the label's model that places it at the given box. */
    public Object getParameterFor(Point2 box) {
        NodeBounds2[] ends = ends();
        return model.computeParameter(box, path(), ends[0], ends[1]);
    }

    /** The parameter that places the label's center at (x, y). */
    public Object createParameterAt(double x, double y) {
        // A box of the label's size centred at (x, y): a 40 x 20 label centred at (100, 50) spans
        // 80..120 by 40..60.
        Point2 box = new Point2(0, 0, getWidth(), getHeight());
        box.setCenter(x, y);
        return getParameterFor(box);
    }

    public Point2 getBox() {
        NodeBounds2[] ends = ends();
        return model.createLabelLayout(new NodeLabelData(getWidth(), getHeight()), path(), ends[0], ends[1],
                getModelParameter());
    }

    /**
     * An unowned label is laid out against a new default edge component, so the model never gets
     * null.
     */
    private EdgeComponent path() { return realizer != null ? realizer : new DefaultEdgeComponent(); }

    /**
     * Missing end nodes are likewise replaced by new default node components.
     */
    private NodeBounds2[] ends() {
        NodeComponent s = realizer == null ? null : realizer.getSourceRealizer();
        NodeComponent t = realizer == null ? null : realizer.getTargetRealizer();
        return new NodeBounds2[] {s != null ? s : new DefaultNodeComponent(), t != null ? t : new DefaultNodeComponent()};
    }
}
