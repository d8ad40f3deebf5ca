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

import static app.dragdrop.SmartEdgeLabelModel.at;
import static app.dragdrop.SmartEdgeLabelModel.length;
import static app.dragdrop.SmartEdgeLabelModel.place;
import static app.dragdrop.SmartEdgeLabelModel.points;

/**
 * Places an edge's label at one of nine places: at the tail (near the source), the center or the
 * head (near the target) of the edge's path, each on the path or left ("s") or right ("t") of it
 * as the path runs from source to target, the model's distance away; the places it offers are those
 * of its candidate mask. Tail and head lie the distance in from the path's ends; the center is the
 * middle of the path, or of its middle segment where positions are relative to the segment. The
 * label is turned by an angle and, with auto rotation, along the path there.
 */
public class RotatedDiscreteEdgeLabelModel implements LabelModel {
    /** The places, one bit each. */
    public static final int SHEAD = 1, HEAD = 2, THEAD = 4, STAIL = 8, TAIL = 16, TTAIL = 32, SCENTER = 64, CENTER = 128,
            TCENTER = 256;

    private final int candidateMask;
    private double angle, distance = 2;
    private boolean positionRelativeToSegment, autoRotation = true, autoFlipping;

    public RotatedDiscreteEdgeLabelModel(int candidateMask) {
        this.candidateMask = candidateMask;
    }

    public int getCandidateMask() { return candidateMask; }

    public double getAngle() { return angle; }

    public void setAngle(double angle) { this.angle = angle; }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public boolean getPositionRelativeToSegment() { return positionRelativeToSegment; }

    public boolean isPositionRelativeToSegment() { return positionRelativeToSegment; }

    public void setPositionRelativeToSegment(boolean relative) { positionRelativeToSegment = relative; }

    public boolean isAutoRotationEnabled() { return autoRotation; }

    public void setAutoRotationEnabled(boolean enabled) { autoRotation = enabled; }

    public boolean isAutoFlippingEnabled() { return autoFlipping; }

    public void setAutoFlippingEnabled(boolean enabled) { autoFlipping = enabled; }

    /** The center if the mask offers it, else the lowest place it offers. */
    public Object createDefaultParameter() {
        // An empty mask also gives CENTER. Example: mask STAIL | TTAIL (40) gives STAIL (8).
        return new Parameter((candidateMask & CENTER) != 0 || candidateMask == 0 ? CENTER : Integer.lowestOneBit(candidateMask));
    }

    public Point2 createLabelLayout(NodeLabelData size, LabelPath path, NodeBounds2 source, NodeBounds2 target, Object parameter) {
        int pos = ((Parameter) parameter).position;
        Point2D2[] p = points(path, source, target);
        // Along is 0 for tail, 1 for center and 2 for head. A head bit wins over a tail bit.
        int along = (pos & (SHEAD | HEAD | THEAD)) != 0 ? 2 : (pos & (STAIL | TAIL | TTAIL)) != 0 ? 0 : 1;
        // Reach is the distance plus half the label's longer side. Example: distance 2 and a 20 by
        // 10 label give 12.
        double reach = distance + Math.max(size.width, size.height) / 2, l = length(p);
        double[] sr;
        // Relative to the segment, the center is the middle of segment (points − 2) / 2. With an
        // even count of segments this is the lower of the two middle ones.
        if (along == 1 && positionRelativeToSegment) sr = new double[] {(p.length - 2) / 2, 0.5};
        else sr = at(p, along == 0 ? Math.min(reach, l / 2) : along == 2 ? Math.max(l - reach, l / 2) : l / 2);
        // An "s" place has offset +distance, a "t" place −distance, and a place on the path 0.
        double off = (pos & (SHEAD | STAIL | SCENTER)) != 0 ? distance : (pos & (THEAD | TTAIL | TCENTER)) != 0 ? -distance : 0;
        return place(p, (int) sr[0], sr[1], off, true, true, size, angle, autoRotation, autoFlipping);
    }

    /** The place of the mask whose box's center lies nearest to the label's center. */
    public Object computeParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        // With an empty mask the loop offers nothing, so CENTER is returned.
        Parameter best = (Parameter) createDefaultParameter();
        double bestDistance = Double.MAX_VALUE;
        for (int bit = 1; bit <= TCENTER; bit <<= 1) {
            if ((candidateMask & bit) == 0) continue;
            Parameter param = new Parameter(bit);
            Point2D2 c = createLabelLayout(label.getSize(), path, source, target, param).getCenter();
            double d = Point2D2.distance(c, label.getCenter());
            // Strict less-than keeps the lower bit when two places are equally near.
            if (d < bestDistance) {
                bestDistance = d;
                best = param;
            }
        }
        return best;
    }

    public BendList createCandidateLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        BendList places = new BendList();
        NodeLabelData size = label.getBox().getSize();
        // Only the bits from SHEAD to TCENTER are looked at; any higher bits of the mask are
        // ignored.
        for (int bit = 1; bit <= TCENTER; bit <<= 1) {
            if ((candidateMask & bit) == 0) continue;
            Parameter param = new Parameter(bit);
            places.add(new PlacedLabel(createLabelLayout(size, path, source, target, param), param, label, false));
        }
        return places;
    }

    /** A place: one of the position bits. */
    public static class Parameter {
        final int position;

        public Parameter(int position) {
            this.position = position;
        }

        public int getPosition() { return position; }
    }
}
