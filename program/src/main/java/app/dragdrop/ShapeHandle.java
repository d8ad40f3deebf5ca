package app.dragdrop;

import app.base.Edge;
import app.graph.LabelCandidate;
import app.graph.LabelModel;

/** An edge's label as a {@link Handle}. */
public interface ShapeHandle extends Handle, LabelCandidate {

    EdgeComponent getRealizer();

    Edge getEdge();

    LabelModel getModel();

    /**
     * Model and parameter are set together, since a parameter only has a meaning under its own
     * model.
     */
    void setModel(LabelModel model, Object parameter);
}
