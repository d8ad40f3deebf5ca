package app.dragdrop;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.graph.BoundsValidator;
import app.graph.LabelCandidate;
import app.graph.LabelModel;
import app.graph.LabelPath;
import app.graph.NodeBounds2;
import app.graph.PlacedLabel;

/**
 * Places an edge's label at a point of one segment of the edge's path (between the borders of
 * its nodes): on the path or beside it, left or right as the path runs from source to target, a
 * distance away from the path (measured to the label's center or to its border), turned by an
 * angle and, with auto rotation, along the segment; auto flipping keeps the text from standing
 * upside down. The static helpers here serve the other edge label models of the view too.
 */
public class SmartEdgeLabelModel implements LabelModel {
    /** Where the label lies across the path. */
    public static final byte CENTER = 0, RIGHT = 1, LEFT = 2;

    /**
     * Angles are in radians. The default distance is 4.
     */
    private double defaultAngle, defaultDistance = 4;
    private boolean autoRotation = true, autoFlipping;

    public double getDefaultAngle() { return defaultAngle; }

    public void setDefaultAngle(double angle) { defaultAngle = angle; }

    public double getDefaultDistance() { return defaultDistance; }

    public void setDefaultDistance(double distance) { defaultDistance = distance; }

    public boolean isAutoRotationEnabled() { return autoRotation; }

    public void setAutoRotationEnabled(boolean enabled) { autoRotation = enabled; }

    public boolean isAutoFlippingEnabled() { return autoFlipping; }

    public void setAutoFlippingEnabled(boolean enabled) { autoFlipping = enabled; }

    /** The middle of the first segment, on the path. */
    public Object createDefaultParameter() { return new Parameter(0, 0.5, defaultDistance, false, CENTER, defaultAngle); }

    public Point2 createLabelLayout(NodeLabelData size, LabelPath path, NodeBounds2 source, NodeBounds2 target, Object parameter) {
        Parameter p = (Parameter) parameter;
        // A positive offset lies left of the path, as place expects, so LEFT keeps the distance
        // and RIGHT negates it. CENTER ignores the distance.
        double off = p.position == CENTER ? 0 : p.position == LEFT ? p.distance : -p.distance;
        // A CENTER label is always placed by its center; a side label is measured from its border
        // unless distanceToCenter is set. The offset always runs along the segment's normal.
        return place(points(path, source, target), p.segment, p.ratio, off, p.position != CENTER && !p.distanceToCenter,
                true, size, p.angle, autoRotation, autoFlipping);
    }

    /** The nearest point of the path to the label's center, the label's distance from it and its angle. */
    public Object computeParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        Point2D2[] p = points(path, source, target);
        double[] n = nearest(p, label.getCenter());
        int s = (int) n[0];
        // Within 1e-6 of the path the label counts as on it. The sign from nearest selects the
        // side, and the distance is kept as a magnitude.
        byte position = Math.abs(n[2]) < 1e-6 ? CENTER : n[2] > 0 ? LEFT : RIGHT;
        // With auto rotation the stored angle is relative to the segment, because place adds the
        // segment's direction back.
        double angle = label.getAngle() - (autoRotation ? direction(p, s) : 0);
        // distanceToCenter is true because nearest measures to the label's center, not to its
        // border.
        return new Parameter(s, n[1], Math.abs(n[2]), true, position, angle);
    }

    /** The middle of each segment, on the path and on both sides of it. */
    public BendList createCandidateLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        BendList places = new BendList();
        NodeLabelData size = label.getBox().getSize();
        Point2D2[] p = points(path, source, target);
        // There are three candidates per segment: on the path, right and left. For example, a path
        // of 4 points has 3 segments and so gives 9 places.
        for (int s = 0; s + 1 < p.length; s++) {
            for (byte position = CENTER; position <= LEFT; position++) {
                Parameter param = new Parameter(s, 0.5, defaultDistance, false, position, defaultAngle);
                places.add(new PlacedLabel(createLabelLayout(size, path, source, target, param), param, label, false));
            }
        }
        return places;
    }

    /** A place: segment (negative counts from the last), ratio along it, distance, side and angle. */
    public static class Parameter {
        /**
         * Out-of-range values are clamped when the label is placed; -1 is the last segment.
         */
        final int segment;
        final double ratio, distance, angle;
        final boolean distanceToCenter;
        final byte position;

        public Parameter(int segment, double ratio, double distance, boolean distanceToCenter, byte position, double angle) {
            this.segment = segment;
            this.ratio = ratio;
            this.distance = distance;
            this.distanceToCenter = distanceToCenter;
            this.position = position;
            this.angle = angle;
        }

        public int getSegment() { return segment; }

        public double getRatio() { return ratio; }

        public double getDistance() { return distance; }

        public boolean isDistanceToCenter() { return distanceToCenter; }

        public byte getPosition() { return position; }

        public double getAngle() { return angle; }
    }

    // ---- geometry shared by the edge label models

    /** The points of the path from where it leaves the source's box to where it enters the target's. */
    static Point2D2[] points(LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        // When fewer than 2 points remain after clipping, both end points are taken as offsets
        // from the node centers, so the result always has at least 2 points.
        Point2D2[] p = BoundsValidator.clip(path, source, target).toArray();
        if (p.length >= 2) return p;
        return new Point2D2[] {end(path.getSourcePoint(), source), end(path.getTargetPoint(), target)};
    }

    private static Point2D2 end(Point2D2 offset, NodeBounds2 b) {
        return new Point2D2(b.getX() + b.getWidth() / 2 + offset.x, b.getY() + b.getHeight() / 2 + offset.y);
    }

    static int segment(Point2D2[] p, int segment) {
        // Clamps to an existing segment, e.g. with 4 points -1 gives 2 and 7 gives 2. At least 2
        // points are required.
        int s = segment < 0 ? p.length - 1 + segment : segment;
        return Math.max(0, Math.min(p.length - 2, s));
    }

    /** The angle of the segment's direction (0 for a segment that runs right). */
    static double direction(Point2D2[] p, int segment) {
        int s = segment(p, segment);
        double dx = p[s + 1].x - p[s].x, dy = p[s + 1].y - p[s].y;
        // A zero-length segment counts as running right.
        return dx == 0 && dy == 0 ? 0 : Math.atan2(dy, dx);
    }

    /**
     * The box of a label at the given ratio of a segment, moved off the path by offset (positive
     * to the left), either its center that far or, with fromBorder, its border; the normal is the
     * segment's, or straight up where alongEdge is false.
     */
    static Point2 place(Point2D2[] p, int segment, double ratio, double offset, boolean fromBorder, boolean alongEdge,
                        NodeLabelData size, double angle, boolean autoRotate, boolean autoFlip) {
        int s = segment(p, segment);
        double dir = direction(p, s), ux = Math.cos(dir), uy = Math.sin(dir);
        double x = p[s].x + ratio * (p[s + 1].x - p[s].x), y = p[s].y + ratio * (p[s + 1].y - p[s].y);
        double rot = angle + (autoRotate ? dir : 0);
        // A rotation that would turn the text to read leftwards is turned by half a turn. The
        // tolerance keeps exactly vertical text unflipped.
        if (autoFlip && Math.cos(rot) < -1e-9) rot += Math.PI;
        // This is the up vector with y running down: rotation 0 gives (0, -1).
        double upX = Math.sin(rot), upY = -Math.cos(rot);
        if (offset != 0) {
            // The normal (uy, -ux) points left of the segment's direction; for a segment running
            // right it is (0, -1). Without alongEdge the normal is always straight up.
            double nx = alongEdge ? uy : 0, ny = alongEdge ? -ux : -1, reach = Math.abs(offset);
            // Adds the rotated box's half extent along the normal, projecting onto the width axis
            // (-upY, upX) and the up axis. For an upright 40 by 20 label with normal (0, -1), the
            // reach is the distance plus 10.
            if (fromBorder) reach += Math.abs(nx * -upY + ny * upX) * size.width / 2 + Math.abs(nx * upX + ny * upY) * size.height / 2;
            x += Math.signum(offset) * nx * reach;
            y += Math.signum(offset) * ny * reach;
        }
        Point2 box = new Point2(0, 0, size.width, size.height, upX, upY);
        box.setCenter(x, y);
        return box;
    }

    /** The segment nearest to c, the ratio of the nearest point on it, and c's distance (positive to the left). */
    static double[] nearest(Point2D2[] p, Point2D2 c) {
        double best = Double.MAX_VALUE, seg = 0, ratio = 0, side = 0;
        for (int i = 0; i + 1 < p.length; i++) {
            double dx = p[i + 1].x - p[i].x, dy = p[i + 1].y - p[i].y, l2 = dx * dx + dy * dy;
            // t is clamped to [0, 1] so that the nearest point stays on the segment. A zero-length
            // segment gives t 0.
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((c.x - p[i].x) * dx + (c.y - p[i].y) * dy) / l2));
            double d = Math.hypot(p[i].x + t * dx - c.x, p[i].y + t * dy - c.y);
            // The comparison is strict, so on a tie the earlier segment is kept.
            if (d < best) {
                best = d;
                seg = i;
                ratio = t;
                // left of the direction is where the cross product is negative (y runs down)
                side = dx * (c.y - p[i].y) - dy * (c.x - p[i].x) < 0 ? d : -d;
            }
        }
        return new double[] {seg, ratio, side};
    }

    /** The segment and ratio of the point the given length along the path (clamped to the path). */
    static double[] at(Point2D2[] p, double length) {
        for (int i = 0; i + 1 < p.length; i++) {
            double l = Math.hypot(p[i + 1].x - p[i].x, p[i + 1].y - p[i].y);
            // The last segment takes any remaining length, with the ratio clamped to 1. For
            // example, segments of 10 and 20 and a length of 15 give segment 1, ratio 0.25.
            if (length <= l || i + 2 == p.length) return new double[] {i, l == 0 ? 0 : Math.max(0, Math.min(1, length / l))};
            length -= l;
        }
        // This is reached only when p has fewer than 2 points.
        return new double[] {0, 0};
    }

    static double length(Point2D2[] p) {
        double l = 0;
        for (int i = 0; i + 1 < p.length; i++) l += Math.hypot(p[i + 1].x - p[i].x, p[i + 1].y - p[i].y);
        return l;
    }
}
