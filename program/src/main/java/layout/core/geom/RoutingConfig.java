package layout.core.geom;

import app.base.Edge;
import app.geom.Point2D2;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * The channel edge router: a path finder (the routing) gives each edge to route an orthogonal
 * path, then the settings stage spreads the segments that share a channel. Which edges are routed
 * is told by a provider on the graph under {@link #ROUTER_KEY} (or the key the routing is given).
 */
public class RoutingConfig implements LabelLayouter {

    /** The key of the provider that accepts the edges to route. */
    public static final Object ROUTER_KEY = "RoutingConfig.ROUTER_KEY";

    /**
     * Always run before the settings stage, which spreads the segments of the paths this stage
     * finds.
     */
    private AbstractLabelLayouter routing = new OrthogonalRouting();

    private RouterSettings settings = new RouterSettings();

    public AbstractLabelLayouter getRouting() {
        return routing;
    }

    public void setRouting(AbstractLabelLayouter routing) {
        this.routing = routing;
    }

    public RouterSettings getSettings() {
        return settings;
    }

    /** The stage that spreads the segments in their channels; null leaves the paths as found. */
    public void setSettings(RouterSettings settings) {
        this.settings = settings;
    }

    public boolean accepts(LayoutGraph graph) {
        return routing != null && routing.accepts(graph);
    }

    /**
     * Call only when accepts holds: the routing is used without a null check.
     */
    public void layoutGraph(LayoutGraph graph) {
        // Routing comes first because the settings stage spreads segments of paths that must
        // already exist.
        routing.layoutGraph(graph);
        if (settings != null) {
            settings.layoutGraph(graph);
        }
    }

    /**
     * The shortest path finder: each edge takes the cheapest path through a grid whose lines run
     * through both node centers and beside every node at the minimum distance (moved onto the grid
     * when the grid is on) and that leads around the other nodes. A path costs its length, the
     * minimum distance for each bend and that times the edge crossing cost for each crossing with
     * an edge routed before.
     */
    public static class GridRouting extends PathRouting {

        /**
         * The distance is held as a double; the getter cuts off any fraction.
         */
        public int getMinimumDistance() {
            return (int) minimumDistance;
        }

        public void setMinimumDistance(int minimumDistance) {
            this.minimumDistance = minimumDistance;
        }

        public boolean isGridActivated() {
            return gridActivated;
        }

        public void setGridActivated(boolean gridActivated) {
            this.gridActivated = gridActivated;
        }

        public int getGridSpacing() {
            return (int) gridSpacing;
        }

        public void setGridSpacing(int gridSpacing) {
            this.gridSpacing = gridSpacing;
        }

        public double getEdgeCrossingCost() {
            return edgeCrossingCost;
        }

        public void setEdgeCrossingCost(double edgeCrossingCost) {
            this.edgeCrossingCost = edgeCrossingCost;
        }

        protected List<Point2D2> findPath(LayoutGraph graph, Edge edge) {
            Rectangle2D sb = box(graph, edge.source(), 0), tb = box(graph, edge.target(), 0);
            Point2D2 s = new Point2D2(sb.getCenterX(), sb.getCenterY()), t = new Point2D2(tb.getCenterX(), tb.getCenterY());
            List<Rectangle2D> obstacles = obstacles(graph, edge);
            // At least 1, so bends and crossings still cost something when the minimum distance is
            // zero.
            double d = Math.max(minimumDistance, 1);
            // Lines through both centers make start and goal grid points; the sets sort the values
            // and drop duplicates.
            TreeSet<Double> xs = new TreeSet<>(Arrays.asList(s.x, t.x)), ys = new TreeSet<>(Arrays.asList(s.y, t.y));
            List<Rectangle2D> all = new ArrayList<>(obstacles);
            // The padded end boxes give grid lines beside the ends only; they are not in the
            // obstacle list, so they block nothing.
            all.add(box(graph, edge.source(), d));
            all.add(box(graph, edge.target(), d));
            for (Rectangle2D r : all) {
                xs.add(snapDown(r.getMinX()));
                xs.add(snapUp(r.getMaxX()));
                ys.add(snapDown(r.getMinY()));
                ys.add(snapUp(r.getMaxY()));
            }
            Double[] x = xs.toArray(new Double[0]), y = ys.toArray(new Double[0]);
            int nx = x.length, ny = y.length;
            // A grid point (i, j) is stored at i * ny + j.
            boolean[] free = new boolean[nx * ny];
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    free[i * ny + j] = !blocked(obstacles, x[i], y[j]);
                }
            }
            // Both centers were added to the line sets, so these look-ups find them.
            int start = Arrays.asList(x).indexOf(s.x) * ny + Arrays.asList(y).indexOf(s.y);
            int goal = Arrays.asList(x).indexOf(t.x) * ny + Arrays.asList(y).indexOf(t.y);
            // states: grid point times the direction it was reached in (0 right, 1 left, 2 down, 3 up, 4 none)
            double[] dist = new double[nx * ny * 5];
            int[] from = new int[dist.length];
            Arrays.fill(dist, Double.MAX_VALUE);
            Arrays.fill(from, -1);
            // Entries are {cost so far, state}, cheapest first.
            PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
            dist[start * 5 + 4] = 0;
            queue.add(new double[] {0, start * 5 + 4});
            int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            int reached = -1;
            while (!queue.isEmpty()) {
                double[] head = queue.poll();
                int state = (int) head[1];
                // A state can be queued several times; entries older than its best cost are
                // skipped.
                if (head[0] > dist[state]) {
                    continue;
                }
                int p = state / 5, dir = state % 5;
                // When the goal is first taken from the queue its cost is the lowest, as long as
                // no step cost is below zero.
                if (p == goal) {
                    reached = state;
                    break;
                }
                int i = p / ny, j = p % ny;
                for (int k = 0; k < 4; k++) {
                    int i2 = i + steps[k][0], j2 = j + steps[k][1];
                    if (i2 < 0 || j2 < 0 || i2 >= nx || j2 >= ny || !free[i2 * ny + j2]) {
                        continue;
                    }
                    // dir ^ 1 is the opposite direction: right 0 and left 1, down 2 and up 3; the
                    // start state (4) may go any way.
                    if ((dir ^ 1) == k && dir != 4) {
                        continue; // no turning back
                    }
                    // Both ends can be free while the step between them still crosses a node, so
                    // the midpoint is tested too.
                    if (blocked(obstacles, (x[i] + x[i2]) / 2, (y[j] + y[j2]) / 2)) {
                        continue; // a step between two sides of a node
                    }
                    // The step's length: it moves along x or along y, never both.
                    double cost = Math.abs(x[i2] - x[i]) + Math.abs(y[j2] - y[j]);
                    // A change of direction is a bend and costs d.
                    if (dir != 4 && dir != k) {
                        cost += d;
                    }
                    cost += crossings(x[i], y[j], x[i2], y[j2]) * edgeCrossingCost * d;
                    if (enters(sb, x[i], y[j], x[i2], y[j2]) && dir != 4 && dir != k) {
                        cost += 10 * d; // turning inside the source: leave it straight
                    }
                    // The next state records the direction k it was reached in, so the bend cost
                    // can be counted from it.
                    int next = (i2 * ny + j2) * 5 + k;
                    if (dist[state] + cost < dist[next]) {
                        dist[next] = dist[state] + cost;
                        from[next] = state;
                        queue.add(new double[] {dist[next], next});
                    }
                }
            }
            // Without a path, the edge gets one bend: across in x at the source's height, then
            // down or up to the target, past any node.
            if (reached < 0) {
                return Arrays.asList(s, new Point2D2(t.x, s.y), t);
            }
            List<Point2D2> path = new ArrayList<>();
            // The start state has no predecessor (-1), which ends the walk; points along a
            // straight run are all kept.
            for (int state = reached; state >= 0; state = from[state]) {
                int p = state / 5;
                path.add(new Point2D2(x[p / ny], y[p % ny]));
            }
            Collections.reverse(path);
            return path;
        }

        /**
         * The tests are strict, so points on a node's border are free and paths may run along
         * borders.
         */
        private static boolean blocked(List<Rectangle2D> obstacles, double x, double y) {
            for (Rectangle2D r : obstacles) {
                if (x > r.getMinX() && x < r.getMaxX() && y > r.getMinY() && y < r.getMaxY()) {
                    return true;
                }
            }
            return false;
        }
    }
}
