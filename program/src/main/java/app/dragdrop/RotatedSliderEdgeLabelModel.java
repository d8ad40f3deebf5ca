package app.dragdrop;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.graph.LabelCandidate;
import app.graph.LabelModel;
import app.graph.LabelPath;
import app.graph.NodeBounds2;
import app.graph.PlacedLabel;

import static app.dragdrop.SmartEdgeLabelModel.nearest;
import static app.dragdrop.SmartEdgeLabelModel.place;
import static app.dragdrop.SmartEdgeLabelModel.points;

/**
 * Lets an edge's label slide along the edge's path (between the borders of its nodes): centered
 * on the path, on either side of it, or on one side only, the model's distance away from it
 * (from the path's side, or above and below it where the distance isn't relative to the edge),
 * turned by an angle and, with auto rotation, along the segment it lies at.
 */
public class RotatedSliderEdgeLabelModel implements LabelModel {
    /** The modes. */
    public static final byte CENTER_SLIDER = 0, SIDE_SLIDER = 1, SINGLE_SIDE_SLIDER = 2;
    /**
     * Example: five steps give ratios 0.1, 0.3, 0.5, 0.7 and 0.9 per segment. The segment ends
     * themselves are never candidates.
     */
    private static final int STEPS = 5;

    private final byte mode;
    private double angle, distance = 2;
    private boolean distanceRelativeToEdge = true, autoRotation = true, autoFlipping;

    public RotatedSliderEdgeLabelModel(byte mode) {
        this.mode = mode;
    }

    public byte getMode() { return mode; }

    public double getAngle() { return angle; }

    public void setAngle(double angle) { this.angle = angle; }

    /** The gap between the path and the label's border; its sign picks the side of a single side slider. */
    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public boolean getDistanceRelativeToEdge() { return distanceRelativeToEdge; }

    public boolean isDistanceRelativeToEdge() { return distanceRelativeToEdge; }

    public void setDistanceRelativeToEdge(boolean relative) { distanceRelativeToEdge = relative; }

    public boolean isAutoRotationEnabled() { return autoRotation; }

    public void setAutoRotationEnabled(boolean enabled) { autoRotation = enabled; }

    public boolean isAutoFlippingEnabled() { return autoFlipping; }

    public void setAutoFlippingEnabled(boolean enabled) { autoFlipping = enabled; }

    /**
     * By default the label lies in the middle of the first segment.
     */
    public Object createDefaultParameter() { return new Parameter(0, 0.5, false); }

    public Point2 createLabelLayout(NodeLabelData size, LabelPath path, NodeBounds2 source, NodeBounds2 target, Object parameter) {
        Parameter p = (Parameter) parameter;
        // Only a side slider flips the sign. A single side slider keeps the distance's own sign,
        // which picks its side.
        double off = mode == CENTER_SLIDER ? 0 : mode == SIDE_SLIDER && p.invertingSign ? -distance : distance;
        return place(points(path, source, target), p.segment, p.ratio, off, true, distanceRelativeToEdge, size, angle,
                autoRotation, autoFlipping);
    }

    /** The nearest point of the path to the label's center, and for a side slider the side it lies on. */
    public Object computeParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        double[] n = nearest(points(path, source, target), label.getCenter());
        // Invert only when the label lies on the opposite side of the path to the distance's sign.
        // A label exactly on the path is never inverted.
        boolean invert = mode == SIDE_SLIDER && Math.signum(n[2]) != Math.signum(distance) && n[2] != 0;
        return new Parameter((int) n[0], n[1], invert);
    }

    public BendList createCandidateLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        BendList places = new BendList();
        NodeLabelData size = label.getBox().getSize();
        Point2D2[] p = points(path, source, target);
        // Example: a path of 3 points has 2 segments, so 10 candidates, or 20 for a side slider.
        for (int s = 0; s + 1 < p.length; s++) {
            for (int i = 0; i < STEPS; i++) {
                for (int side = 0; side < (mode == SIDE_SLIDER ? 2 : 1); side++) {
                    Parameter param = new Parameter(s, (i + 0.5) / STEPS, side == 1);
                    places.add(new PlacedLabel(createLabelLayout(size, path, source, target, param), param, label, false));
                }
            }
        }
        return places;
    }

    /** A place: the segment, the ratio along it, and whether the label lies on the other side. */
    public static class Parameter {
        final int segment;
        final double ratio;
        final boolean invertingSign;

        public Parameter(int segment, double ratio, boolean invertingSign) {
            this.segment = segment;
            this.ratio = ratio;
            this.invertingSign = invertingSign;
        }

        public int getSegment() { return segment; }

        public double getRatio() { return ratio; }

        public boolean isInvertingSign() { return invertingSign; }
    }
}
