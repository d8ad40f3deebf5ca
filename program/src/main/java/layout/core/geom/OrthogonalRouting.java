package layout.core.geom;

import app.base.Edge;
import app.geom.Point2D2;
import app.graph.LayoutGraph;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The pattern path finder: each edge takes the cheapest of a few path patterns, the straight line
 * when the node centers line up, the two paths with one bend, and the paths with two bends whose
 * middle segment runs halfway between the ends or along a channel beside a node (at the minimum
 * distance from it, on the grid when the grid is on). A pattern costs the bend cost factor for each
 * bend, the edge crossing cost for each crossing with an edge routed before, the node crossing cost
 * for each node it runs through (or comes nearer than the minimum distance), and a hundredth for
 * each unit of its length. The middle segment keeps the offset beyond the minimum distance from the
 * end nodes.
 */
public class OrthogonalRouting extends PathRouting {

    private double bendCostFactor = 1;

    private double nodeCrossingCost = 50;

    private double offset;

    public double getMinimumDistance() {
        return minimumDistance;
    }

    public void setMinimumDistance(double minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    public boolean isGridActivated() {
        return gridActivated;
    }

    public void setGridActivated(boolean gridActivated) {
        this.gridActivated = gridActivated;
    }

    public double getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public double getBendCostFactor() {
        return bendCostFactor;
    }

    public void setBendCostFactor(double bendCostFactor) {
        this.bendCostFactor = bendCostFactor;
    }

    public double getEdgeCrossingCost() {
        return edgeCrossingCost;
    }

    public void setEdgeCrossingCost(double edgeCrossingCost) {
        this.edgeCrossingCost = edgeCrossingCost;
    }

    public double getNodeCrossingCost() {
        return nodeCrossingCost;
    }

    public void setNodeCrossingCost(double nodeCrossingCost) {
        this.nodeCrossingCost = nodeCrossingCost;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    protected List<Point2D2> findPath(LayoutGraph graph, Edge edge) {
        // Margin 0: the ends' own bounds, which only the first and last segment may run through.
        Rectangle2D sb = box(graph, edge.source(), 0), tb = box(graph, edge.target(), 0);
        Point2D2 s = new Point2D2(sb.getCenterX(), sb.getCenterY()), t = new Point2D2(tb.getCenterX(), tb.getCenterY());
        List<Rectangle2D> obstacles = obstacles(graph, edge);
        List<List<Point2D2>> candidates = new ArrayList<>();
        // The straight path only when the centers share x or y, else it would not be
        // axis-parallel.
        if (s.x == t.x || s.y == t.y) {
            candidates.add(Arrays.asList(s, t));
        }
        // One bend: horizontal first with the bend at (t.x, s.y), then vertical first with the
        // bend at (s.x, t.y).
        candidates.add(Arrays.asList(s, new Point2D2(t.x, s.y), t));
        candidates.add(Arrays.asList(s, new Point2D2(s.x, t.y), t));
        // Margin cost uses to keep middle segments off the ends; minimumDistance 10 and offset 5
        // give 15.
        double margin = minimumDistance + offset;
        // Vertical middle segment at x = m: horizontal out of s, vertical at m, horizontal into t.
        for (double m : channels(s.x, t.x, sb.getMinX(), sb.getMaxX(), tb.getMinX(), tb.getMaxX(), obstacles, true)) {
            candidates.add(Arrays.asList(s, new Point2D2(m, s.y), new Point2D2(m, t.y), t));
        }
        // Horizontal middle segment at y = m: vertical out of s, horizontal at m, vertical into t.
        for (double m : channels(s.y, t.y, sb.getMinY(), sb.getMaxY(), tb.getMinY(), tb.getMaxY(), obstacles, false)) {
            candidates.add(Arrays.asList(s, new Point2D2(s.x, m), new Point2D2(t.x, m), t));
        }
        List<Point2D2> best = null;
        double bestCost = Double.MAX_VALUE;
        for (List<Point2D2> c : candidates) {
            double cost = cost(c, sb, tb, obstacles, margin);
            // Strict less: on a tie the earlier candidate wins, so straight and one-bend paths
            // beat two-bend ones of equal cost.
            if (cost < bestCost) {
                bestCost = cost;
                best = c;
            }
        }
        // Never null: both one-bend paths are always among the candidates.
        return best;
    }

    /** The coordinates that a middle segment may take: halfway, and beside each node at the minimum distance. */
    private TreeSet<Double> channels(double s, double t, double sMin, double sMax, double tMin, double tMax,
            List<Rectangle2D> obstacles, boolean x) {
        // TreeSet drops equal coordinates and sorts the rest, so each channel is tried once, in
        // increasing order.
        TreeSet<Double> set = new TreeSet<>();
        // Ends spanning x 0..40 and 100..140 with minimumDistance 10 and offset 0 give channels
        // -10, 70 (halfway) and 150.
        double d = minimumDistance + offset;
        set.add(snap((s + t) / 2));
        set.add(snapDown(Math.min(sMin, tMin) - d));
        set.add(snapUp(Math.max(sMax, tMax) + d));
        // Obstacle boxes are already grown by minimumDistance, so their sides lie at that distance
        // beside the node.
        for (Rectangle2D r : obstacles) {
            // snapDown on the low side and snapUp on the high side move a channel outward, never
            // nearer the node.
            set.add(snapDown(x ? r.getMinX() : r.getMinY()));
            set.add(snapUp(x ? r.getMaxX() : r.getMaxY()));
        }
        return set;
    }

    private double cost(List<Point2D2> path, Rectangle2D sb, Rectangle2D tb, List<Rectangle2D> obstacles, double margin) {
        // Bends are the inner points: 2 points cost no bend, 4 points cost two.
        double cost = (path.size() - 2) * bendCostFactor;
        // Index of the last segment's first point; segment i runs from point i to point i + 1.
        int last = path.size() - 2;
        Rectangle2D sNear = grow(sb, margin), tNear = grow(tb, margin);
        for (int i = 0; i <= last; i++) {
            Point2D2 a = path.get(i), b = path.get(i + 1);
            // Manhattan length in hundredths: a 300-unit segment adds 3.
            cost += (Math.abs(a.x - b.x) + Math.abs(a.y - b.y)) / 100;
            // Counts only edges routed before this one, so the edge order changes the costs.
            cost += crossings(a.x, a.y, b.x, b.y) * edgeCrossingCost;
            for (Rectangle2D r : obstacles) {
                // Obstacles leave out the two ends, so running through source or target is charged
                // below.
                if (enters(r, a.x, a.y, b.x, b.y)) {
                    cost += nodeCrossingCost;
                }
            }
            // Only the first segment may run inside the source, only the last inside the target;
            // segments between keep the minimum distance and the offset from both.
            if (i > 0 && enters(i < last ? sNear : sb, a.x, a.y, b.x, b.y)) {
                cost += nodeCrossingCost;
            }
            if (i < last && enters(i > 0 ? tNear : tb, a.x, a.y, b.x, b.y)) {
                cost += nodeCrossingCost;
            }
        }
        return cost;
    }

    /**
     * Grows every side by m: a 40x20 box at (0,0) with m 15 becomes 70x50 at (-15,-15).
     */
    private static Rectangle2D grow(Rectangle2D r, double m) {
        return new Rectangle2D.Double(r.getX() - m, r.getY() - m, r.getWidth() + 2 * m, r.getHeight() + 2 * m);
    }
}
