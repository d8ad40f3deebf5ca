package app.dragdrop;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelLayout;
import app.graph.EdgeLabelModel;
import app.graph.NodeBounds2;

/**
 * Places a node's label by a reference point of the node and one of the label, each given as a
 * ratio of the box's size from its center (-0.5 is the left or top border, 0.5 the right or
 * bottom one): the label's point lies at the node's point plus an offset, the label turned by its
 * up vector. The places it offers are the node's center and the eight places around the node,
 * the model's distance away.
 */
public class SmartNodeLabelModel implements EdgeLabelModel {
    /**
     * Distance between the node and the label for the eight outer candidates; the no-argument
     * constructor uses 4.
     */
    private double distance;

    public SmartNodeLabelModel() {
        this(4);
    }

    public SmartNodeLabelModel(double distance) {
        this.distance = distance;
    }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    /** The label centered on the node, upright. */
    public Object createDefaultParameter() { return new ModelParameter(0, 0, 0, 0, 0, 0, 0, -1); }

    public Point2 createLabelLayout(NodeLabelData size, NodeBounds2 node, Object parameter) {
        ModelParameter p = (ModelParameter) parameter;
        // A ratio of 0 is the node's center and 0.5 its right border. For example, x 0, width 100
        // and ratio 0.5 give 100.
        double px = node.getX() + node.getWidth() * (0.5 + p.nodeRatioX) + p.offsetX;
        double py = node.getY() + node.getHeight() * (0.5 + p.nodeRatioY) + p.offsetY;
        // the label's reference point lies labelRatioX widths along the label's width direction
        // (-upY, upX) and labelRatioY heights against its up vector, from the label's center
        double ax = p.labelRatioX * size.width, ay = p.labelRatioY * size.height;
        // For an upright 40 by 20 label with label ratios -0.5 and -0.5, the center is (px + 20,
        // py + 10), so the label's upper left corner lies at the reference point.
        double cx = px - ax * -p.upY + ay * p.upX, cy = py - ax * p.upX + ay * p.upY;
        Point2 box = new Point2(0, 0, size.width, size.height, p.upX, p.upY);
        box.setCenter(cx, cy);
        return box;
    }

    /** The parameter that puts the label's center at the box's center, as an offset from the node's center. */
    public Object computeParameter(Point2 label, NodeBounds2 node) {
        double cx = node.getX() + node.getWidth() / 2, cy = node.getY() + node.getHeight() / 2;
        // All ratios are zero, so only the center offset and the label's up vector are kept.
        return new ModelParameter(0, 0, 0, 0, label.getCenter().x - cx, label.getCenter().y - cy,
                label.getUpX(), label.getUpY());
    }

    public BendList createLayers(EdgeLabel label, NodeBounds2 node) {
        BendList places = new BendList();
        NodeLabelData size = label.getBox().getSize();
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // Each outer place puts the label's opposite border on the node's border, the
                // distance away. For example, i 1, j 0 puts the label's left border distance to
                // the right of the node's right border.
                ModelParameter p = i == 0 && j == 0 ? (ModelParameter) createDefaultParameter()
                        : new ModelParameter(0.5 * i, 0.5 * j, -0.5 * i, -0.5 * j, distance * i, distance * j, 0, -1);
                places.add(new EdgeLabelLayout(createLabelLayout(size, node, p), p, label, false));
            }
        }
        return places;
    }

    /** A place of a label: the node's and the label's reference points, the offset and the up vector. */
    public static class ModelParameter {
        final double nodeRatioX, nodeRatioY, labelRatioX, labelRatioY, offsetX, offsetY, upX, upY;

        public ModelParameter(double nodeRatioX, double nodeRatioY, double labelRatioX, double labelRatioY,
                              double offsetX, double offsetY, double upX, double upY) {
            this.nodeRatioX = nodeRatioX;
            this.nodeRatioY = nodeRatioY;
            this.labelRatioX = labelRatioX;
            this.labelRatioY = labelRatioY;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // The up vector is normalized, e.g. (0, -5) becomes (0, -1); a zero vector becomes
            // upright.
            double l = Math.hypot(upX, upY);
            this.upX = l == 0 ? 0 : upX / l;
            this.upY = l == 0 ? -1 : upY / l;
        }

        public double getNodeRatioX() { return nodeRatioX; }

        public double getNodeRatioY() { return nodeRatioY; }

        public double getLabelRatioX() { return labelRatioX; }

        public double getLabelRatioY() { return labelRatioY; }

        public double getOffsetX() { return offsetX; }

        public double getOffsetY() { return offsetY; }

        public double getUpX() { return upX; }

        public double getUpY() { return upY; }
    }
}
