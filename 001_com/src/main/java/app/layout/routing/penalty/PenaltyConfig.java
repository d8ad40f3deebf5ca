package app.layout.routing.penalty;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;

/**
 * An edge router: gives edges orthogonal paths between the centers of their nodes, the cheapest of
 * the ways with one bend and those with two that turn halfway: the number of bends plus, for each
 * other node's box the way passes through, the crossing cost. Boxes count grown by the offset on
 * each side. Mode 0 routes every edge but self-loops, mode 2 only the edges that the edge data
 * under the key marks.
 */
public class PenaltyConfig implements LabelLayouter {
    /** The costs of a way. */
    public static class Costs {
        private double weight = 1;

        /** The cost of passing through a node's box. */
        public double getWeight() { return weight; }

        public void setWeight(double weight) { this.weight = weight; }
    }

    private final Costs costs = new Costs();
    private Object key;
    private byte mode;
    private double offset;

    public Costs getCosts() { return costs; }

    public void setKey(Object key) { this.key = key; }

    public void setMode(byte mode) { this.mode = mode; }

    public void setOffset(double offset) { this.offset = offset; }

    public boolean accepts(LayoutGraph graph) { return true; }

    public void layoutGraph(LayoutGraph graph) {
        Provider marks = key == null ? null : graph.getDataProvider(key);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e.isSelfLoop() || mode == 2 && (marks == null || !marks.getBool(e))) continue;
            Point2D2 s = graph.getCenter(e.source()), t = graph.getCenter(e.target());
            double mx = (s.x + t.x) / 2, my = (s.y + t.y) / 2;
            Point2D2[][] ways = {
                    {new Point2D2(t.x, s.y)}, {new Point2D2(s.x, t.y)},
                    {new Point2D2(mx, s.y), new Point2D2(mx, t.y)}, {new Point2D2(s.x, my), new Point2D2(t.x, my)}};
            Point2D2[] best = null;
            double bestCost = Double.MAX_VALUE;
            for (Point2D2[] way : ways) {
                double cost = cost(graph, e, s, way, t);
                if (cost < bestCost) {
                    bestCost = cost;
                    best = way;
                }
            }
            BendList bends = new BendList();
            for (Point2D2 p : best) if (!p.equals(s) && !p.equals(t)) bends.add(p);
            graph.setSourcePoint(e, Point2D2.ORIGIN);
            graph.setTargetPoint(e, Point2D2.ORIGIN);
            graph.setBends(e, bends);
        }
    }

    private double cost(LayoutGraph graph, Edge e, Point2D2 s, Point2D2[] way, Point2D2 t) {
        Point2D2[] p = new Point2D2[way.length + 2];
        p[0] = s;
        System.arraycopy(way, 0, p, 1, way.length);
        p[p.length - 1] = t;
        double cost = way.length;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            if (nc.node() == e.source() || nc.node() == e.target()) continue;
            Rect b = graph.getBoundingBox(nc.node());
            Rect r = new Rect(b.x - offset, b.y - offset, b.width + 2 * offset, b.height + 2 * offset);
            for (int i = 0; i + 1 < p.length; i++) {
                if (new Segment(p[i], p[i + 1]).intersects(r)) {
                    cost += costs.weight;
                    break;
                }
            }
        }
        return cost;
    }
}
