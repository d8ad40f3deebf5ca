package app.graph;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;

/**
 * Places an edge's label along the edge's path between the borders of its nodes, upright: at a
 * ratio of the path's length, with its center on the path or beside it, left or right of the path
 * as it runs from source to target, a small gap away. Mode 0 offers places on the path and on both
 * sides, mode 1 only beside it.
 */
public class SideLabelModel implements LabelModel {
    /** Where a label lies: on the path, right of it, left of it (the numbers its callers test). */
    public static final byte ON_PATH = 1, RIGHT = 3, LEFT = 4;
    /** Places offered along the path. */
    private static final int STEPS = 10;
    /** The gap between the path and a label beside it. */
    private static final double GAP = 2;

    /**
     * Any mode other than 0 offers only places beside the path.
     */
    private final byte mode;

    public SideLabelModel(byte mode) {
        this.mode = mode;
    }

    /** A place: the ratio of the path's length at which the label lies, and its position. */
    public static class SideLabelParameter {
        private final double ratio;
        private final byte position;

        public SideLabelParameter(double ratio, byte position) {
            this.ratio = ratio;
            this.position = position;
        }

        public double getRatio() { return ratio; }

        public byte getPosition() { return position; }
    }

    /**
     * The default lies at the middle of the path: on it in mode 0, right of it otherwise.
     */
    public Object createDefaultParameter() { return new SideLabelParameter(0.5, mode == 0 ? ON_PATH : RIGHT); }

    public Point2 createLabelLayout(NodeLabelData labelSize, LabelPath path, NodeBounds2 source, NodeBounds2 target,
                                   Object parameter) {
        SideLabelParameter p = (SideLabelParameter) parameter;
        return place(points(path, source, target), labelSize.width, labelSize.height, p.ratio, p.position);
    }

    /** The ratio of the path's point nearest to the label's center, and the side the center lies on. */
    public Object computeParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        Point2D2[] p = points(path, source, target);
        Point2D2 c = label.getCenter();
        double total = length(p), along = 0, best = Double.MAX_VALUE, ratio = 0, cross = 0;
        for (int i = 0; i + 1 < p.length; i++) {
            double dx = p[i + 1].x - p[i].x, dy = p[i + 1].y - p[i].y, l = Math.hypot(dx, dy);
            // t projects the center onto the segment, clamped to its ends; a zero-length segment
            // uses its start.
            double t = l == 0 ? 0 : Math.max(0, Math.min(1, ((c.x - p[i].x) * dx + (c.y - p[i].y) * dy) / (l * l)));
            double d = Math.hypot(p[i].x + t * dx - c.x, p[i].y + t * dy - c.y);
            // Strict comparison: at a bend, the earlier segment wins a tie.
            if (d < best) {
                best = d;
                // A path of zero length gives ratio 0.
                ratio = total == 0 ? 0 : (along + t * l) / total;
                // Negative is left of the direction, the side place moves a LEFT label to.
                cross = dx * (c.y - p[i].y) - dy * (c.x - p[i].x);
            }
            along += l;
        }
        Rect box = label.getBoundingBox();
        // On the path only in mode 0 and within half the label's smaller side; a cross of exactly
        // 0 gives RIGHT.
        byte position = mode == 0 && best <= Math.min(box.width, box.height) / 2 ? ON_PATH : cross < 0 ? LEFT : RIGHT;
        return new SideLabelParameter(ratio, position);
    }

    public BendList createCandidateLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        Point2D2[] p = points(path, source, target);
        NodeLabelData size = label.getBox().getSize();
        byte[] positions = mode == 0 ? new byte[] {ON_PATH, LEFT, RIGHT} : new byte[] {LEFT, RIGHT};
        BendList candidates = new BendList();
        for (int i = 0; i < STEPS; i++) {
            // The middles of ten equal parts: 0.05, 0.15, up to 0.95; never the ends.
            double ratio = (i + 0.5) / STEPS;
            for (byte position : positions) {
                candidates.add(new PlacedLabel(place(p, size.width, size.height, ratio, position),
                        new SideLabelParameter(ratio, position), label, position == ON_PATH));
            }
        }
        return candidates;
    }

    /** The points of the path, from where it leaves the source's box to where it enters the target's. */
    private static Point2D2[] points(LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        // With fewer than two points after clipping, the straight line between the two ends is
        // used.
        Point2D2[] p = BoundsValidator.clip(path, source, target).toArray();
        if (p.length >= 2) return p;
        return new Point2D2[] {end(path.getSourcePoint(), source), end(path.getTargetPoint(), target)};
    }

    private static Point2D2 end(Point2D2 offset, NodeBounds2 b) {
        // An end point is given as an offset from the node's center.
        return new Point2D2(b.getX() + b.getWidth() / 2 + offset.x, b.getY() + b.getHeight() / 2 + offset.y);
    }

    private static double length(Point2D2[] p) {
        double l = 0;
        for (int i = 0; i + 1 < p.length; i++) l += Math.hypot(p[i + 1].x - p[i].x, p[i + 1].y - p[i].y);
        return l;
    }

    private static Point2 place(Point2D2[] p, double width, double height, double ratio, byte position) {
        double rest = ratio * length(p), x = p[0].x, y = p[0].y, ux = 1, uy = 0;
        for (int i = 0; i + 1 < p.length; i++) {
            double dx = p[i + 1].x - p[i].x, dy = p[i + 1].y - p[i].y, l = Math.hypot(dx, dy);
            // Zero-length segments are skipped, so the direction stays that of the last real
            // segment; with none, the label sits at the first point facing (1, 0).
            if (l == 0) continue;
            ux = dx / l;
            uy = dy / l;
            double t = Math.min(rest, l);
            x = p[i].x + t * ux;
            y = p[i].y + t * uy;
            rest -= t;
            if (rest <= 0) break;
        }
        if (position != ON_PATH) {
            // the normal to the left of the direction (up for a path that runs right), or to the right
            double nx = position == LEFT ? uy : -uy, ny = position == LEFT ? -ux : ux;
            // Half the label's extent along the normal plus the gap: for a path running right, a
            // 40×20 label on the LEFT gets reach 2 + 10 = 12, its near edge 2 from the path.
            double reach = GAP + Math.abs(nx) * width / 2 + Math.abs(ny) * height / 2;
            x += nx * reach;
            y += ny * reach;
        }
        Point2 box = new Point2(0, 0, width, height);
        box.setCenter(x, y);
        return box;
    }
}
