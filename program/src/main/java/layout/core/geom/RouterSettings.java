package layout.core.geom;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel stage of the router: the inner segments of the routed edges (all but the first and
 * the last of a path, which are tied to the nodes) that lie on one line and overlap share a
 * channel, and are spread across it at the minimum distance (a multiple of the grid spacing when
 * the grid is on), around the line they shared. Moving an inner segment sideways moves the ends
 * of its neighbours along their own direction, so every path stays orthogonal.
 */
public class RouterSettings implements LabelLayouter {

    private Object routerKey = RoutingConfig.ROUTER_KEY;

    private double minimumDistance = 10;

    private boolean gridActivated;

    private double gridSpacing = 10;

    public void setRouterKey(Object routerKey) {
        this.routerKey = routerKey;
    }

    public void setMinimumDistance(double minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    public void setGridActivated(boolean gridActivated) {
        this.gridActivated = gridActivated;
    }

    public void setGridSpacing(double gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public boolean accepts(LayoutGraph graph) {
        return true;
    }

    public void layoutGraph(LayoutGraph graph) {
        Provider filter = graph.getProvider(routerKey);
        List<Edge> edges = new ArrayList<>();
        List<Point2D2[]> paths = new ArrayList<>();
        // segments: edge number, point index, horizontal (1) or not (0)
        List<int[]> segments = new ArrayList<>();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.advance()) {
            Edge e = ec.edge();
            // Same rule as PathRouting: without a provider every edge is taken.
            if (filter != null && !filter.getBool(e)) {
                continue;
            }
            Object[] o = graph.getPath(e).toArray();
            Point2D2[] p = new Point2D2[o.length];
            for (int i = 0; i < o.length; i++) {
                p[i] = (Point2D2) o[i];
            }
            // Inner segments only, i from 1 to length - 3: a path of 4 points has the single inner
            // segment from point 1 to 2; 3 points or fewer have none.
            for (int i = 1; i + 2 < p.length; i++) {
                // Diagonal segments are skipped; a zero-length segment passes as horizontal.
                if (p[i].y == p[i + 1].y || p[i].x == p[i + 1].x) {
                    // edges.size() before the add is this edge's index in edges and paths.
                    segments.add(new int[] {edges.size(), i, p[i].y == p[i + 1].y ? 1 : 0});
                }
            }
            edges.add(e);
            paths.add(p);
        }
        double step = minimumDistance;
        if (gridActivated && gridSpacing > 0) {
            // Rounded up to whole grid steps, at least one: minimumDistance 15 with spacing 10
            // gives 20, minimumDistance 0 gives 10.
            step = Math.max(1, Math.ceil(minimumDistance / gridSpacing)) * gridSpacing;
        }
        boolean[] done = new boolean[segments.size()];
        for (int a = 0; a < segments.size(); a++) {
            if (done[a]) {
                continue;
            }
            List<int[]> channel = new ArrayList<>();
            channel.add(segments.get(a));
            done[a] = true;
            // segments overlapping any segment of the channel on the same line join it
            for (int k = 0; k < channel.size(); k++) {
                // Only later segments are searched; every earlier one already sits in a channel.
                for (int b = a + 1; b < segments.size(); b++) {
                    if (!done[b] && sameChannel(paths, channel.get(k), segments.get(b))) {
                        channel.add(segments.get(b));
                        done[b] = true;
                    }
                }
            }
            // A lone segment keeps its place, and a step of 0 or less moves nothing.
            if (channel.size() < 2 || step <= 0) {
                continue;
            }
            for (int k = 0; k < channel.size(); k++) {
                int[] s = channel.get(k);
                Point2D2[] p = paths.get(s[0]);
                // Centered on the shared line: three segments with step 10 move by -10, 0 and +10;
                // two move by -5 and +5.
                double shift = (k - (channel.size() - 1) / 2.0) * step;
                int lo = s[1], hi = s[1] + 1;
                // Widen lo..hi over the neighbouring points on the same line, so the whole
                // straight run moves together.
                while (lo > 0 && (s[2] == 1 ? p[lo - 1].y == p[lo].y : p[lo - 1].x == p[lo].x)) {
                    lo--;
                }
                while (hi + 1 < p.length && (s[2] == 1 ? p[hi + 1].y == p[hi].y : p[hi + 1].x == p[hi].x)) {
                    hi++;
                }
                for (int i = lo; i <= hi; i++) {
                    // Only the coordinate across the channel changes, so the neighbouring segments
                    // stretch along their own direction.
                    p[i] = s[2] == 1 ? new Point2D2(p[i].x, p[i].y + shift) : new Point2D2(p[i].x + shift, p[i].y);
                }
            }
        }
        for (int i = 0; i < edges.size(); i++) {
            // Written back for every taken edge, moved or not.
            graph.setPoints(edges.get(i), new app.base.BendList(java.util.Arrays.asList(paths.get(i))));
        }
    }

    private static boolean sameChannel(List<Point2D2[]> paths, int[] a, int[] b) {
        // Only segments of the same direction share a channel.
        if (a[2] != b[2]) {
            return false;
        }
        Point2D2[] p = paths.get(a[0]), q = paths.get(b[0]);
        Point2D2 a1 = p[a[1]], a2 = p[a[1] + 1], b1 = q[b[1]], b2 = q[b[1] + 1];
        if (a[2] == 1) {
            // Strict overlap: segments on one line that only touch at an end stay in separate
            // channels.
            return a1.y == b1.y && Math.max(a1.x, a2.x) > Math.min(b1.x, b2.x) && Math.max(b1.x, b2.x) > Math.min(a1.x, a2.x);
        }
        return a1.x == b1.x && Math.max(a1.y, a2.y) > Math.min(b1.y, b2.y) && Math.max(b1.y, b2.y) > Math.min(a1.y, a2.y);
    }
}
