package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.Provider;
import app.base.ValueSetter;

/** Ranks the nodes of a graph into layers with weighted edges kept short. */
public final class Balancer {

    private Balancer() {
    }

    /**
     * Gives each node a rank such that every edge spans at least its minimum length (the target's
     * rank is at least the source's plus the length), and moves nodes between the ranks their
     * edges allow while that lowers the sum of weight times span over all edges. Ranks start as
     * the longest paths from the sources. In a cyclic graph the edges that close a cycle in a
     * depth-first search are not constrained.
     */
    public static void balance(Digraph graph, ValueSetter ranks, Provider weights, Provider minLengths) {
        Node2[] order = Connectivity.finishingOrder(graph);
        int[] position = new int[order.length];
        for (int i = 0; i < order.length; i++) position[order[i].index()] = i;
        int[] rank = new int[order.length];
        for (Node2 v : order) {
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                if (position[e.source().index()] < position[v.index()]) {
                    rank[v.index()] = Math.max(rank[v.index()], rank[e.source().index()] + minLengths.getInt(e));
                }
            }
        }
        for (boolean moved = true; moved; ) {
            moved = false;
            for (Node2 v : order) moved |= move(v, rank, position, weights, minLengths);
        }
        for (Node2 v : order) ranks.setInt(v, rank[v.index()]);
    }

    /** Moves the node to the end of its free range that shortens its edges' weighted span; true if it moved. */
    private static boolean move(Node2 v, int[] rank, int[] position, Provider weights, Provider minLengths) {
        int p = position[v.index()];
        long low = Long.MIN_VALUE, high = Long.MAX_VALUE;
        double pull = 0;
        for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
            if (position[e.source().index()] >= p) continue;
            low = Math.max(low, rank[e.source().index()] + minLengths.getInt(e));
            pull += weights.getDouble(e);
        }
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            if (position[e.target().index()] <= p) continue;
            high = Math.min(high, rank[e.target().index()] - minLengths.getInt(e));
            pull -= weights.getDouble(e);
        }
        long to = pull > 0 ? low : pull < 0 ? high : rank[v.index()];
        if (to == Long.MIN_VALUE || to == Long.MAX_VALUE || to == rank[v.index()]) return false;
        rank[v.index()] = (int) to;
        return true;
    }
}
