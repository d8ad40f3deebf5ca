package app.graph;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;

/** Places a node's label ({@link EdgeLabel}) relative to the node's box by a parameter. */
public interface EdgeLabelModel {

    Object createDefaultParameter();

    /** The box of a label of the given size that the parameter places at the node. */
    Point2 createLabelLayout(NodeLabelData labelSize, NodeBounds2 node, Object parameter);

    /** The parameter that places the label closest to the given box. */
    Object computeParameter(Point2 label, NodeBounds2 node);

    /** The places this model offers the label, as {@link EdgeLabelLayout}s. */
    BendList createLayers(EdgeLabel label, NodeBounds2 node);

    /**
     * These defaults only forward to the three abstract methods, so an implementation needs just
     * those. Overriding one alias leaves the others unchanged.
     */
    default Object createParameter(Point2 label, NodeBounds2 node) { return computeParameter(label, node); }

    default Point2 getLabelPlacement(NodeLabelData labelSize, NodeBounds2 node, Object parameter) {
        return createLabelLayout(labelSize, node, parameter);
    }

    default Object createModelParameter(Point2 label, NodeBounds2 node) { return computeParameter(label, node); }

    /** The places the model offers the label ({@link PlacementContext}s). */
    default BendList getCandidates(EdgeLabel label, NodeBounds2 node) { return createLayers(label, node); }

    default Point2 getPlacement(NodeLabelData labelSize, NodeBounds2 node, Object parameter) {
        return createLabelLayout(labelSize, node, parameter);
    }

    default Point2 getLabelGeometry(NodeLabelData labelSize, NodeBounds2 node, Object parameter) {
        return createLabelLayout(labelSize, node, parameter);
    }
}
