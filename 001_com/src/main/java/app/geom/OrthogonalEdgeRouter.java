package app.geom;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * An edge router (a layout stage: it runs its core first): gives edges orthogonal paths around
 * the other nodes' boxes. A path leaves its source from the middle of a side and enters its
 * target in the middle of a side; it runs on the lines that lie the offset (the least distance
 * kept to node boxes) outside the nodes' borders, and through the ends' centers. Of these it takes
 * the cheapest: bends count 1 each, the length a thousandth per unit of the offset or of 1, and
 * each other node's box it passes through the crossing cost ({@link Costs#getWeight()}; an
 * infinite weight, the default, keeps edges out of node boxes). The scope says which edges it
 * routes: {@link #SCOPE_ALL} every edge but self-loops, {@link #SCOPE_SELECTED} only those the edge
 * data under the selection key marks. Without rerouting, an edge whose path is already orthogonal
 * and passes through no other node's box keeps it.
 */
public class OrthogonalEdgeRouter extends AbstractLabelLayouter {
    public static final byte SCOPE_ALL = 0;
    public static final byte SCOPE_SELECTED = 2;
    /** Read where callers choose between variants; stays at its neutral value 0. */
    public static int CONTROL_FLAG = 0;

    /** The costs of a way. */
    public static class Costs {
        private double weight = Double.POSITIVE_INFINITY;

        /** The cost of passing through another node's box. */
        public double getWeight() { return weight; }

        public void setWeight(double weight) { this.weight = weight; }
    }

    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    private final Costs costs = new Costs();
    private Object selectionKey;
    private byte scope = SCOPE_ALL;
    private double offset = 10;
    private boolean rerouting = true;

    public OrthogonalEdgeRouter() {
    }

    public OrthogonalEdgeRouter(LabelLayouter core) {
        super(core);
    }

    public Costs getCosts() { return costs; }

    public void setScope(byte scope) { this.scope = scope; }

    public void setMode(byte scope) { setScope(scope); }

    public void setSelectionKey(Object key) { this.selectionKey = key; }

    public void setKey(Object key) { setSelectionKey(key); }

    /** The least distance kept between edges and node boxes. */
    public void setOffset(double offset) { this.offset = offset; }

    public void setRerouting(boolean rerouting) { this.rerouting = rerouting; }

    public boolean accepts(LayoutGraph graph) {
        return acceptsCore(graph);
    }

    public void layoutGraph(LayoutGraph graph) {
        layoutCore(graph);
        Provider marks = selectionKey == null ? null : graph.getDataProvider(selectionKey);
        List<Edge> edges = new ArrayList<>();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (e.isSelfLoop() || scope == SCOPE_SELECTED && (marks == null || !marks.getBool(e))) continue;
            if (!rerouting && isClean(graph, e)) continue;
            edges.add(e);
        }
        for (Edge e : edges) route(graph, e);
    }

    /** Whether the edge's path is orthogonal and passes through no other node's box. */
    private boolean isClean(LayoutGraph graph, Edge e) {
        Point2D2[] p = graph.getPath(e).toArray();
        for (int i = 0; i + 1 < p.length; i++) {
            if (p[i].x != p[i + 1].x && p[i].y != p[i + 1].y) return false;
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node2 n = nc.node();
                if (n != e.source() && n != e.target() && crosses(graph.getBoundingBox(n), p[i], p[i + 1])) return false;
            }
        }
        return true;
    }

    /** Whether the segment passes through the inside of the box. */
    private static boolean crosses(Rect r, Point2D2 a, Point2D2 b) {
        return Math.max(a.x, b.x) > r.x && Math.min(a.x, b.x) < r.x + r.width
                && Math.max(a.y, b.y) > r.y && Math.min(a.y, b.y) < r.y + r.height;
    }

    private void route(LayoutGraph graph, Edge e) {
        Rect sb = graph.getBoundingBox(e.source()), tb = graph.getBoundingBox(e.target());
        List<Rect> others = new ArrayList<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            if (nc.node() != e.source() && nc.node() != e.target()) others.add(graph.getBoundingBox(nc.node()));
        }
        double d = Math.max(offset, 1);
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>();
        for (Rect r : others) lines(r, d, xs, ys);
        lines(sb, d, xs, ys);
        lines(tb, d, xs, ys);
        lines(sb, 0, xs, ys);
        lines(tb, 0, xs, ys);
        xs.add(sb.x + sb.width / 2);
        xs.add(tb.x + tb.width / 2);
        ys.add(sb.y + sb.height / 2);
        ys.add(tb.y + tb.height / 2);
        double[] x = unbox(xs), y = unbox(ys);
        int nx = x.length, ny = y.length;
        // the ports: the middles of the sides, each with the direction pointing out of the node
        Point2D2[] sp = ports(sb), tp = ports(tb);
        double[] dist = new double[nx * ny * 4];
        int[] from = new int[dist.length];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Arrays.fill(from, -1);
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        for (int k = 0; k < 4; k++) {
            int s = state(indexOf(x, sp[k].x), indexOf(y, sp[k].y), k, ny);
            dist[s] = 0;
            queue.add(new double[] {0, s});
        }
        double lengthCost = 0.001 / d;
        int best = -1;
        double bestCost = Double.POSITIVE_INFINITY;
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int s = (int) top[1];
            if (top[0] > dist[s]) continue;
            int dir = s % 4, j = (s / 4) % ny, i = s / 4 / ny;
            Point2D2 here = new Point2D2(x[i], y[j]);
            for (int k = 0; k < 4; k++) {
                // entering the target through the middle of a side, moving into the node
                if (here.equals(tp[k]) && dir == (k + 2) % 4 && dist[s] < bestCost) {
                    bestCost = dist[s];
                    best = s;
                }
            }
            for (int nd = 0; nd < 4; nd++) {
                if (nd == (dir + 2) % 4) continue;
                int ni = i + DIRS[nd][0], nj = j + DIRS[nd][1];
                if (ni < 0 || nj < 0 || ni >= nx || nj >= ny) continue;
                Point2D2 there = new Point2D2(x[ni], y[nj]);
                if (crosses(sb, here, there) || crosses(tb, here, there)) continue;
                double c = dist[s] + (nd != dir ? 1 : 0) + lengthCost * (Math.abs(x[ni] - x[i]) + Math.abs(y[nj] - y[j]));
                for (Rect r : others) {
                    if (crosses(r, here, there)) c += costs.weight;
                }
                int t = state(ni, nj, nd, ny);
                if (c < dist[t]) {
                    dist[t] = c;
                    from[t] = s;
                    queue.add(new double[] {c, t});
                }
            }
        }
        if (best < 0) return;
        List<Point2D2> points = new ArrayList<>();
        for (int s = best; s >= 0; s = from[s]) {
            Point2D2 p = new Point2D2(x[(s / 4) / ny], y[(s / 4) % ny]);
            if (points.isEmpty() || !points.get(0).equals(p)) points.add(0, p);
        }
        BendList path = new BendList();
        for (int i = 0; i < points.size(); i++) {
            // keep the ends and the points where the path turns
            if (i > 0 && i + 1 < points.size()) {
                Point2D2 a = points.get(i - 1), b = points.get(i), c = points.get(i + 1);
                if (a.x == b.x && b.x == c.x || a.y == b.y && b.y == c.y) continue;
            }
            path.add(points.get(i));
        }
        if (path.size() == 1) path.add(points.get(0));
        graph.setPoints(e, path);
    }

    private static void lines(Rect r, double d, TreeSet<Double> xs, TreeSet<Double> ys) {
        xs.add(r.x - d);
        xs.add(r.x + r.width + d);
        ys.add(r.y - d);
        ys.add(r.y + r.height + d);
    }

    /** The middles of the right, lower, left and upper side, matching the directions. */
    private static Point2D2[] ports(Rect r) {
        double cx = r.x + r.width / 2, cy = r.y + r.height / 2;
        return new Point2D2[] {new Point2D2(r.x + r.width, cy), new Point2D2(cx, r.y + r.height), new Point2D2(r.x, cy),
                new Point2D2(cx, r.y)};
    }

    private static int state(int i, int j, int dir, int ny) {
        return (i * ny + j) * 4 + dir;
    }

    private static double[] unbox(TreeSet<Double> set) {
        double[] a = new double[set.size()];
        int i = 0;
        for (double v : set) a[i++] = v;
        return a;
    }

    private static int indexOf(double[] a, double v) {
        return Arrays.binarySearch(a, v);
    }
}
