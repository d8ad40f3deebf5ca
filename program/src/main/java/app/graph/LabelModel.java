package app.graph;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;

/**
 * Places an edge's label ({@link LabelCandidate}) by a parameter, relative to the edge's layout
 * and the boxes of its source and target nodes.
 */
public interface LabelModel {

    Object createDefaultParameter();

    /** The box of a label of the given size that the parameter places at the edge. */
    Point2 createLabelLayout(NodeLabelData labelSize, LabelPath path, NodeBounds2 source, NodeBounds2 target,
                             Object parameter);

    /** The parameter that places the label closest to the given box. */
    Object computeParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target);

    /** The places this model offers the label, as {@link PlacedLabel}s. */
    BendList createCandidateLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target);

    /**
     * Forwards to createCandidateLayers; an implementation overrides the abstract methods and gets
     * this and the other aliases for free.
     */
    default BendList createLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        return createCandidateLayers(label, path, source, target);
    }

    /**
     * createParameter and createModelParameter both forward to computeParameter, so overriding
     * only one of these aliases makes them disagree.
     */
    default Object createParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        return computeParameter(label, path, source, target);
    }

    default Object createModelParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        return computeParameter(label, path, source, target);
    }

    /** The places the model offers the label ({@link PlacementContext}s). */
    default BendList getCandidates(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        // Gives the same list as createCandidateLayers.
        return createCandidateLayers(label, path, source, target);
    }

    /**
     * Forwards to createLabelLayout with the same arguments.
     */
    default Point2 getLabelGeometry(NodeLabelData labelSize, LabelPath path, NodeBounds2 source, NodeBounds2 target,
                                    Object parameter) {
        return createLabelLayout(labelSize, path, source, target, parameter);
    }
}
