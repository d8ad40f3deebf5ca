package app.dragdrop;

import app.base.Node2;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelModel;

/** A node's label as a {@link Handle}. */
public interface PathHandle extends Handle, EdgeLabel {

    NodeComponent getRealizer();

    Node2 getNode();

    /**
     * The model that places the label relative to its node's box.
     */
    EdgeLabelModel getModel();

    void setModel(EdgeLabelModel model, Object parameter);
}
