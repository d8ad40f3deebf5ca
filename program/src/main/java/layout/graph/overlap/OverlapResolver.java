package layout.graph.overlap;

import app.base.Node2;
import app.base.Provider;
import app.graph.LayoutGraph;
import layout.graph.data.DataKeys;

/**
 * Moves node boxes apart until every two of them keep the minimum distance in x or in y. Each
 * overlapping pair is pushed apart along one axis: the mode's, or with both axes allowed the one
 * that needs the shorter push. Nodes marked by the {@link DataKeys#SUSPENDED_KEY} provider stay
 * where they are, and so do, in the affected-nodes scope, the nodes that the
 * {@link #AFFECTED_NODES_KEY} provider does not mark.
 */
public class OverlapResolver {
    /** Marks the nodes that may move when the scope is {@link #SCOPE_AFFECTED}. */
    public static final Object AFFECTED_NODES_KEY = "layout.graph.overlap.OverlapResolver.AFFECTED_NODES_KEY";

    public static final byte MODE_HORIZONTAL = 1, MODE_VERTICAL = 2, MODE_BOTH = 3;
    /** Shared: two movable nodes go half the way each; one-sided: the earlier node of the pair stays. */
    public static final byte POLICY_SHARED = 0, POLICY_ONE_SIDED = 1;
    public static final byte SCOPE_ALL = 0, SCOPE_AFFECTED = 1;

    private static final int MAX_ROUNDS = 1000;

    private long maximumDuration = Long.MAX_VALUE;
    private int minimumDistance;
    private byte mode = MODE_BOTH, policy = POLICY_SHARED, scope = SCOPE_ALL;
    private boolean recursive;

    public OverlapResolver() {
    }

    /** Milliseconds after which the resolver stops, overlaps left or not. */
    public void setMaximumDuration(long maximumDuration) { this.maximumDuration = maximumDuration; }

    public void setMinimumDistance(int minimumDistance) { this.minimumDistance = minimumDistance; }

    public void setMode(byte mode) { this.mode = mode; }

    public void setPolicy(byte policy) { this.policy = policy; }

    public void setScope(byte scope) { this.scope = scope; }

    /** Whether the contents of group nodes are resolved too; the graphs this resolver gets carry no groups, so it is only kept. */
    public void setRecursive(boolean recursive) { this.recursive = recursive; }

    public void doLayout(LayoutGraph graph) {
        long start = System.currentTimeMillis();
        Provider affected = graph.getDataProvider(AFFECTED_NODES_KEY);
        Provider suspended = graph.getDataProvider(DataKeys.SUSPENDED_KEY);
        Node2[] nodes = graph.getNodeArray();
        int n = nodes.length;
        boolean[] movable = new boolean[n];
        double[] x = new double[n], y = new double[n], w = new double[n], h = new double[n];
        for (int i = 0; i < n; i++) {
            Node2 v = nodes[i];
            // A node moves only if it is in scope and not suspended; with the affected scope and
            // no provider, nothing moves.
            movable[i] = (scope != SCOPE_AFFECTED || affected != null && affected.getBool(v))
                && (suspended == null || !suspended.getBool(v));
            x[i] = graph.getCenterX(v);
            y[i] = graph.getCenterY(v);
            w[i] = graph.getWidth(v);
            h[i] = graph.getHeight(v);
        }
        // Pushing one pair apart can make new overlaps, so rounds repeat up to MAX_ROUNDS.
        for (int round = 0; round < MAX_ROUNDS; round++) {
            boolean moved = false;
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    // The overlap of two fixed nodes is left as it is.
                    if (!movable[i] && !movable[j]) {
                        continue;
                    }
                    // How far the centers must move apart in x: widths 40 and 20, distance 10,
                    // centers 25 apart give 30 + 10 - 25 = 15.
                    double ox = (w[i] + w[j]) / 2 + minimumDistance - Math.abs(x[i] - x[j]);
                    double oy = (h[i] + h[j]) / 2 + minimumDistance - Math.abs(y[i] - y[j]);
                    // A pair that is clear in either axis already keeps the distance.
                    if (ox <= 1e-9 || oy <= 1e-9) {
                        continue;
                    }
                    moved = true;
                    // With both axes allowed, the shorter push wins, and x wins a tie.
                    boolean alongX = mode == MODE_HORIZONTAL || mode != MODE_VERTICAL && ox <= oy;
                    double[] c = alongX ? x : y;
                    double push = alongX ? ox : oy;
                    // i goes to the smaller side; on a tie, i goes first
                    double dir = c[i] <= c[j] ? -1 : 1;
                    // Shared: each node goes half the push, in opposite directions.
                    if (movable[i] && movable[j] && policy == POLICY_SHARED) {
                        c[i] += dir * push / 2;
                        c[j] -= dir * push / 2;
                    } else if (movable[j]) {
                        c[j] -= dir * push;
                    } else {
                        c[i] += dir * push;
                    }
                }
            }
            // Time is checked only after a full round, so the limit can be passed by one round.
            if (!moved || System.currentTimeMillis() - start > maximumDuration) {
                break;
            }
        }
        for (int i = 0; i < n; i++) {
            if (movable[i]) {
                // Fixed nodes are never written back.
                graph.setCenter(nodes[i], x[i], y[i]);
            }
        }
    }
}
