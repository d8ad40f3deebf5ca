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
import app.graph.PortOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * An edge router (a layout stage: it runs its core first): gives edges orthogonal paths around
 * the other nodes' boxes (groups around an end are no obstacles). A path leaves its source and
 * enters its target at the ports the edge data under PortOption's SOURCE_KEY and TARGET_KEY
 * offers (a fixed point, left straight through the side the option names, or the middle of a
 * side), by default at the middle of any side; it runs on the lines that lie the offset (the least
 * distance kept to node boxes) outside the borders of the nodes near its ends (within their joint
 * box grown by its size), and through the ports. Of these it takes
 * the cheapest: bends count 1 each, the length a thousandth per unit of the offset or of 1, the
 * ports their cost, and each other node's box it passes through the crossing cost ({@link Costs#getWeight()}; an
 * infinite weight, the default, keeps edges out of node boxes). The scope says which edges it
 * routes: {@link #SCOPE_ALL} every edge but self-loops, {@link #SCOPE_SELECTED} only those the edge
 * data under the selection key marks. Without rerouting, an edge whose path is already orthogonal
 * and passes through no other node's box keeps it.
 */
public class OrthogonalEdgeRouter extends AbstractLabelLayouter {
    /**
     * Any scope value other than SCOPE_SELECTED routes like SCOPE_ALL.
     */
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

    /** The directions right, down, left, up, and the port sides they leave by. */
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    /**
     * SIDES[k] is the side bit tested against an option's side mask when a path leaves in
     * direction DIRS[k].
     */
    private static final int[] SIDES = {4, 2, 8, 1};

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
        // The core runs first, so the boxes routed around are the ones it leaves.
        layoutCore(graph);
        Provider marks = selectionKey == null ? null : graph.getDataProvider(selectionKey);
        List<Edge> edges = new ArrayList<>();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Self-loops are never routed. With SCOPE_SELECTED and no provider under the key, no
            // edge is routed.
            if (e.isSelfLoop() || scope == SCOPE_SELECTED && (marks == null || !marks.getBool(e))) continue;
            if (!rerouting && isClean(graph, e)) continue;
            edges.add(e);
        }
        // All edges are collected before any path changes, so isClean judges each edge against the
        // paths as the core left them.
        for (Edge e : edges) route(graph, e);
    }

    /** Whether the edge's path is orthogonal and passes through no other node's box. */
    private boolean isClean(LayoutGraph graph, Edge e) {
        Point2D2[] p = graph.getPath(e).toArray();
        for (int i = 0; i + 1 < p.length; i++) {
            // A segment that moves in both x and y makes the path not orthogonal.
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
        // Comparisons are strict: a segment along a border, or touching only a corner, does not
        // pass through.
        return Math.max(a.x, b.x) > r.x && Math.min(a.x, b.x) < r.x + r.width
                && Math.max(a.y, b.y) > r.y && Math.min(a.y, b.y) < r.y + r.height;
    }

    private void route(LayoutGraph graph, Edge e) {
        Rect sb = graph.getBoundingBox(e.source()), tb = graph.getBoundingBox(e.target());
        List<Rect> others = new ArrayList<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Rect r = graph.getBoundingBox(nc.node());
            // the ends' own boxes and the groups around them are no obstacles
            if (nc.node() != e.source() && nc.node() != e.target() && !r.contains(sb) && !r.contains(tb)) others.add(r);
        }
        List<Port> sp = ports(graph, e, true, sb), tp = ports(graph, e, false, tb);
        // Kept at least 1, so a zero or negative offset still gives a finite length cost.
        double d = Math.max(offset, 1);
        // the lines come from the boxes near the ends: within the ends' joint box grown by its size
        double x0 = Math.min(sb.x, tb.x), y0 = Math.min(sb.y, tb.y);
        double x1 = Math.max(sb.x + sb.width, tb.x + tb.width), y1 = Math.max(sb.y + sb.height, tb.y + tb.height);
        // For example, a joint box of 100 x 40 with d = 10 gives grow = 100 + 40 = 140, so near
        // spans 380 x 320.
        double grow = Math.max(x1 - x0, y1 - y0) + 4 * d;
        Rect near = new Rect(x0 - grow, y0 - grow, x1 - x0 + 2 * grow, y1 - y0 + 2 * grow);
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>();
        for (Rect r : others) {
            if (Rect.intersects(r, near)) lines(r, d, xs, ys);
        }
        lines(sb, d, xs, ys);
        lines(tb, d, xs, ys);
        // The ends' own borders are lines too, so a path may run along them.
        lines(sb, 0, xs, ys);
        lines(tb, 0, xs, ys);
        for (List<Port> ports : List.of(sp, tp)) {
            for (Port port : ports) {
                // Each port's exit must lie on grid lines, or it could not be found as a start or
                // end state.
                xs.add(port.exit.x);
                ys.add(port.exit.y);
            }
        }
        double[] x = unbox(xs), y = unbox(ys);
        int nx = x.length, ny = y.length;
        // There is always at least one line each way, from the ends' boxes. A box that does not
        // meet the grid cannot be crossed by a grid step, so it is dropped.
        Rect grid = new Rect(x[0], y[0], x[nx - 1] - x[0], y[ny - 1] - y[0]);
        others.removeIf(r -> !Rect.intersects(r, grid));
        // There is one state per grid point and arriving direction; see state().
        double[] dist = new double[nx * ny * 4];
        int[] from = new int[dist.length];
        Port[] startPort = new Port[dist.length];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Arrays.fill(from, -1);
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        for (Port port : sp) {
            // The exit's coordinates were added to the sets above, so the binary search finds them
            // exactly.
            int s = state(indexOf(x, port.exit.x), indexOf(y, port.exit.y), port.dir, ny);
            // Ports that share an exit and a direction keep only the cheapest.
            if (port.cost < dist[s]) {
                dist[s] = port.cost;
                startPort[s] = port;
                queue.add(new double[] {port.cost, s});
            }
        }
        // A step of length d costs 0.001. For example, with offset 10, a 200-unit run costs 0.02,
        // far below one bend.
        double lengthCost = 0.001 / d;
        int best = -1;
        Port bestPort = null;
        double bestCost = Double.POSITIVE_INFINITY;
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int s = (int) top[1];
            // A queue entry outdated by a later, cheaper cost for the same state is skipped.
            if (top[0] > dist[s]) continue;
            int dir = s % 4, j = (s / 4) % ny, i = s / 4 / ny;
            Point2D2 here = new Point2D2(x[i], y[j]);
            for (Port port : tp) {
                // entering the target where the port leaves it, moving into the node
                if (here.equals(port.exit) && dir == (port.dir + 2) % 4 && dist[s] + port.cost < bestCost) {
                    bestCost = dist[s] + port.cost;
                    best = s;
                    bestPort = port;
                }
            }
            for (int nd = 0; nd < 4; nd++) {
                // There is no turning back on the spot.
                if (nd == (dir + 2) % 4) continue;
                int ni = i + DIRS[nd][0], nj = j + DIRS[nd][1];
                if (ni < 0 || nj < 0 || ni >= nx || nj >= ny) continue;
                Point2D2 there = new Point2D2(x[ni], y[nj]);
                // The ends' own boxes are never entered. Other boxes add the weight; with an
                // infinite weight c is infinite, and the step is never taken.
                if (crosses(sb, here, there) || crosses(tb, here, there)) continue;
                // A start state carries its port's direction, so turning right at the exit already
                // costs a bend.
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
        // With no way found, the edge keeps the points it had.
        if (best < 0) return;
        List<Point2D2> points = new ArrayList<>();
        points.add(bestPort.point);
        int first = best;
        // The walk back stops at a start state, whose from is -1. Points equal to the one in front
        // are not added twice.
        for (int s = best; s >= 0; s = from[s]) {
            Point2D2 p = new Point2D2(x[(s / 4) / ny], y[(s / 4) % ny]);
            if (!points.get(0).equals(p)) points.add(0, p);
            first = s;
        }
        // A port whose point lies on the border has the exit as its point, so the exit is not
        // repeated.
        if (!points.get(0).equals(startPort[first].point)) points.add(0, startPort[first].point);
        BendList path = new BendList();
        for (int i = 0; i < points.size(); i++) {
            // keep the ends and the points where the path turns
            if (i > 0 && i + 1 < points.size()) {
                Point2D2 a = points.get(i - 1), b = points.get(i), c = points.get(i + 1);
                if (a.x == b.x && b.x == c.x || a.y == b.y && b.y == c.y) continue;
            }
            path.add(points.get(i));
        }
        // If every point coincides, the point is added twice, so the edge keeps a start and an
        // end.
        if (path.size() == 1) path.add(points.get(0));
        graph.setPoints(e, path);
    }

    /**
     * Where the edge may leave (or enter) the node: the options under PortOption's SOURCE_KEY or
     * TARGET_KEY (one option or a collection), else the middles of the four sides. A fixed option
     * is its point; a free one, the middle of each of its sides.
     */
    private static List<Port> ports(LayoutGraph graph, Edge e, boolean source, Rect box) {
        Provider p = graph.getDataProvider(source ? PortOption.SOURCE_KEY : PortOption.TARGET_KEY);
        Object value = p == null ? null : p.get(e);
        // A value that is neither a PortOption nor a Collection counts as no options. Elements of
        // a collection must be PortOptions, or the cast fails.
        Collection options = value instanceof PortOption ? List.of(value) : value instanceof Collection ? (Collection) value : null;
        List<Port> ports = new ArrayList<>();
        double cx = box.x + box.width / 2, cy = box.y + box.height / 2;
        // An absent option and an empty collection are treated alike.
        if (options == null || options.isEmpty()) {
            options = List.of(PortOption.create(255));
        }
        for (Object o : options) {
            PortOption option = (PortOption) o;
            for (int dir = 0; dir < 4; dir++) {
                if ((option.sideMask() & SIDES[dir]) == 0) continue;
                // A fixed point is an offset from the box centre, and it is the same for every
                // side the option allows.
                Point2D2 point = option.isFixed() ? new Point2D2(cx + option.getX(), cy + option.getY())
                        : new Point2D2(cx + DIRS[dir][0] * box.width / 2, cy + DIRS[dir][1] * box.height / 2);
                // from a point inside the box the edge runs straight out to the border first
                Point2D2 exit = dir == 0 ? new Point2D2(Math.max(point.x, box.x + box.width), point.y)
                        : dir == 1 ? new Point2D2(point.x, Math.max(point.y, box.y + box.height))
                        : dir == 2 ? new Point2D2(Math.min(point.x, box.x), point.y)
                        : new Point2D2(point.x, Math.min(point.y, box.y));
                // A disabled option still yields its ports, at cost 0.
                ports.add(new Port(point, exit, dir, option.isEnabled() ? option.getCost() : 0));
            }
        }
        return ports;
    }

    /** A place where a path leaves a node: the point, where it crosses the border, the direction out. */
    private static final class Port {
        final Point2D2 point;
        final Point2D2 exit;
        final int dir;
        final double cost;

        Port(Point2D2 point, Point2D2 exit, int dir, double cost) {
            this.point = point;
            this.exit = exit;
            this.dir = dir;
            this.cost = cost;
        }
    }

    private static void lines(Rect r, double d, TreeSet<Double> xs, TreeSet<Double> ys) {
        xs.add(r.x - d);
        xs.add(r.x + r.width + d);
        ys.add(r.y - d);
        ys.add(r.y + r.height + d);
    }

    private static int state(int i, int j, int dir, int ny) {
        // For example, ny = 5 with i = 2, j = 3, dir = 1 gives (10 + 3) * 4 + 1 = 53.
        return (i * ny + j) * 4 + dir;
    }

    private static double[] unbox(TreeSet<Double> set) {
        double[] a = new double[set.size()];
        int i = 0;
        for (double v : set) a[i++] = v;
        return a;
    }

    private static int indexOf(double[] a, double v) {
        // This is negative for a value not in the array; callers pass only values added to it.
        return Arrays.binarySearch(a, v);
    }
}
