package app.dragdrop;

import app.base.Digraph;
import app.base.Node2;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelModel;
import app.graph.NodeBounds2;

/**
 * A label of a node in a graph view. Its model ({@link SmartNodeLabelModel} centered unless
 * set) places it relative to the box of the node component that holds it, so it moves with the
 * node; as the layout graph sees it, it is the node's {@link EdgeLabel}.
 */
public abstract class NodeLabelComponent extends Label implements EdgeLabel, PathHandle, app.editor.LabelElement {
    NodeComponent realizer;
    private EdgeLabelModel model = new SmartNodeLabelModel();

    public NodeLabelComponent() {
    }

    public NodeLabelComponent(String text) {
        setText(text);
    }

    /** A label like the given one, with no owner. */
    public NodeLabelComponent(NodeLabelComponent label) {
        // The copy uses the same model object as the given label, not a copy of it.
        adopt(label);
        model = label.model;
    }

    /** A copy of the label without an owner. */
    public NodeLabelComponent createCopy() { return new NodeLabel(this); }

    /**
     * getRealizer and getOwner both give the node component holding the label; it is null until
     * one takes it.
     */
    public NodeComponent getRealizer() { return realizer; }

    public NodeComponent getOwner() { return realizer; }

    /**
     * Gives null while the label has no owner or its owner has no node yet.
     */
    public Node2 getNode() { return realizer == null ? null : realizer.getNode(); }

    protected Digraph graph() { return getNode() == null ? null : getNode().graph(); }

    public EdgeLabelModel getModel() { return model; }

    public EdgeLabelModel getLabelModel() { return model; }

    /** Sets the model with its default parameter. */
    public void setModel(EdgeLabelModel model) { setModel(model, model.createDefaultParameter()); }

    public void setModel(EdgeLabelModel model, Object parameter) {
        this.model = model;
        setModelParameter(parameter);
    }

    public void setLabelModel(EdgeLabelModel model, Object parameter) { setModel(model, parameter); }

    /** Sets the model's type code (see {@link Label#setModelType}). */
    public void setModel(byte modelType) { setModelType(modelType); }

    public byte getPosition() { return getModelPosition(); }

    public void setPosition(byte position) { setModelPosition(position); }

    public Object getModelParameter() {
        // A label with no parameter set is placed by the model's default one, which is not stored.
        return modelParameter != null ? modelParameter : model.createDefaultParameter();
    }

    /** The parameter of the label's model that places it at the given box. */
    public Object getParameterFor(Point2 box) { return model.computeParameter(box, bounds()); }

    public Point2 getBox() {
        // The box is derived each time from the label's size and its owner's current box, so it
        // follows the node.
        return model.createLabelLayout(new NodeLabelData(getWidth(), getHeight()), bounds(), getModelParameter());
    }

    private NodeBounds2 bounds() {
        // A label without an owner is placed against a fresh default node component's box.
        return realizer != null ? realizer : new DefaultNodeComponent();
    }
}
