package app.graph;

import app.base.BendList;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;

import java.util.ArrayList;
import java.util.List;

/**
 * Places an edge label centred on the edge's path, at a ratio of the path's length from its source
 * end (the parameter, a Double from 0 to 1). With auto-adjust on, the label moves beside the path,
 * to the right of it seen along the edge, so it does not cover the line.
 */
public class DefaultLabelModel implements LabelModel {
    /**
     * Candidates sit at a quarter, a half and three quarters of the path's length.
     */
    private static final double[] CANDIDATE_RATIOS = {0.25, 0.5, 0.75};

    private boolean autoAdjust = true;

    public boolean isAutoAdjust() { return autoAdjust; }

    public void setAutoAdjust(boolean autoAdjust) { this.autoAdjust = autoAdjust; }

    public Object createDefaultParameter() { return 0.5; }

    public Point2 createLabelLayout(NodeLabelData labelSize, LabelPath path, NodeBounds2 source, NodeBounds2 target,
                                    Object parameter) {
        List<Point2D2> points = points(path, source, target);
        // A parameter that is not a Number, null included, counts as 0.5. The ratio is then held
        // between 0 and 1.
        double ratio = parameter instanceof Number ? ((Number) parameter).doubleValue() : 0.5;
        double[] at = pointAt(points, Math.max(0, Math.min(1, ratio)));
        double cx = at[0], cy = at[1];
        if (autoAdjust) {
            // right of the direction (dx, dy) on screen is (-dy, dx)
            double half = (Math.abs(at[3]) * labelSize.width + Math.abs(at[2]) * labelSize.height) / 2;
            cx += -at[3] * half;
            cy += at[2] * half;
        }
        // The anchor is the lower-left corner with y growing down, so it sits half the height
        // below the centre.
        return new Point2(cx - labelSize.width / 2, cy + labelSize.height / 2, labelSize.width, labelSize.height);
    }

    public Object computeParameter(Point2 label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        List<Point2D2> points = points(path, source, target);
        Point2D2 c = label.getCenter();
        double total = length(points), walked = 0, best = Double.MAX_VALUE, ratio = 0.5;
        for (int i = 0; i + 1 < points.size(); i++) {
            Point2D2 p = points.get(i), q = points.get(i + 1);
            double len = Point2D2.distance(p, q);
            // Where c projects onto the segment, as a fraction of its length. A zero-length
            // segment uses its start.
            double t = len == 0 ? 0 : ((c.x - p.x) * (q.x - p.x) + (c.y - p.y) * (q.y - p.y)) / (len * len);
            t = Math.max(0, Math.min(1, t));
            double d = Math.hypot(p.x + t * (q.x - p.x) - c.x, p.y + t * (q.y - p.y) - c.y);
            if (d < best) {
                best = d;
                // The strict < keeps the earlier segment on ties. Example: with segments of 30 and
                // 10 and the nearest point 5 along the second, the ratio is (30 + 5) / 40 = 0.875.
                // A zero-length path gives 0.5.
                ratio = total == 0 ? 0.5 : (walked + t * len) / total;
            }
            walked += len;
        }
        return ratio;
    }

    public BendList createCandidateLayers(LabelCandidate label, LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        BendList result = new BendList();
        NodeLabelData size = label.getBox().getSize();
        for (double r : CANDIDATE_RATIOS) {
            result.add(new PlacedLabel(createLabelLayout(size, path, source, target, r), r, label, false));
        }
        return result;
    }

    /** The path from the source's centre plus its source point, through the bends, to the target's. */
    private static List<Point2D2> points(LabelPath path, NodeBounds2 source, NodeBounds2 target) {
        List<Point2D2> points = new ArrayList<>();
        Point2D2 s = path.getSourcePoint(), t = path.getTargetPoint();
        points.add(new Point2D2(source.getX() + source.getWidth() / 2 + s.x, source.getY() + source.getHeight() / 2 + s.y));
        for (int i = 0; i < path.pointCount(); i++) points.add(path.getPoint(i));
        points.add(new Point2D2(target.getX() + target.getWidth() / 2 + t.x, target.getY() + target.getHeight() / 2 + t.y));
        return points;
    }

    private static double length(List<Point2D2> points) {
        double l = 0;
        for (int i = 0; i + 1 < points.size(); i++) l += Point2D2.distance(points.get(i), points.get(i + 1));
        return l;
    }

    /** The point at the ratio of the path's length, and the unit direction of its segment there. */
    private static double[] pointAt(List<Point2D2> points, double ratio) {
        double goal = ratio * length(points);
        for (int i = 0; i + 1 < points.size(); i++) {
            Point2D2 p = points.get(i), q = points.get(i + 1);
            double len = Point2D2.distance(p, q);
            // Zero-length segments are skipped. The last segment takes whatever goal is left, with
            // t held at 1, so rounding never runs past the target end.
            if (len > 0 && (goal <= len || i + 2 == points.size())) {
                double t = Math.min(1, goal / len);
                return new double[] {p.x + t * (q.x - p.x), p.y + t * (q.y - p.y), (q.x - p.x) / len, (q.y - p.y) / len};
            }
            goal -= len;
        }
        // Reached only when every segment has zero length: gives the source end with direction (1,
        // 0).
        Point2D2 p = points.get(0);
        return new double[] {p.x, p.y, 1, 0};
    }
}
