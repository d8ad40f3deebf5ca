package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.base.ValueSetter;

import java.util.ArrayDeque;
import java.util.Arrays;

/** Flows of least cost through a network. */
public final class MinCostFlow {

    private MinCostFlow() {
    }

    /**
     * A maximum flow from source to sink of least cost: each edge carries at most its capacity
     * (an int), and a unit of flow on it costs its cost. The flow of each edge is stored in flow;
     * when duals is not null, each node reached in the final residual network gets the cost of a
     * cheapest residual path from the source there (the node potentials). Costs may be negative as
     * long as no cycle of negative cost can carry flow. Works by successive cheapest augmenting
     * paths (Bellman-Ford on the residual network).
     *
     * @return the total cost of the flow
     */
    public static double solve(Digraph network, Node2 source, Node2 sink, Provider capacities, Provider costs,
                               ValueSetter flow, ValueSetter duals) {
        int n = network.nodeCount();
        Edge[] edges = network.getEdgeArray();
        int[] capacity = new int[edges.length], carried = new int[edges.length];
        double[] cost = new double[edges.length];
        for (Edge e : edges) {
            capacity[e.index()] = capacities.getInt(e);
            cost[e.index()] = costs.getDouble(e);
        }
        double[] dist = new double[n];
        Edge[] via = new Edge[n];
        double total = 0;
        // Stops when source and sink are the same, when a negative cycle is found, or when the
        // sink can't be reached.
        while (source != sink && cheapestPaths(network, source, capacity, carried, cost, dist, via) && dist[sink.index()] < Double.POSITIVE_INFINITY) {
            int amount = Integer.MAX_VALUE;
            // Walks back from the sink: the via edge was taken forward when its target is v, else
            // backward.
            for (Node2 v = sink; v != source; v = via[v.index()].opposite(v)) {
                Edge e = via[v.index()];
                // Example: a forward edge with capacity 5 carrying 2 allows 3, a backward edge
                // carrying 1 allows 1, so amount is 1.
                amount = Math.min(amount, e.target() == v ? capacity[e.index()] - carried[e.index()] : carried[e.index()]);
            }
            for (Node2 v = sink; v != source; v = via[v.index()].opposite(v)) {
                Edge e = via[v.index()];
                carried[e.index()] += e.target() == v ? amount : -amount;
            }
            // dist[sink] is the cost per unit of this path: 3 units along a path costing 4 add 12.
            total += amount * dist[sink.index()];
        }
        for (Edge e : edges) flow.setInt(e, carried[e.index()]);
        if (duals != null) {
            for (NodeCursor c = network.nodes(); c.ok(); c.next()) {
                // Nodes the last search did not reach get no potential.
                if (dist[c.node().index()] < Double.POSITIVE_INFINITY) duals.setDouble(c.node(), dist[c.node().index()]);
            }
        }
        return total;
    }

    /**
     * Cheapest residual paths from the source: forward along an edge with capacity left, at its
     * cost, and backward along an edge that carries flow, at minus its cost. False if a cycle of
     * negative cost was found.
     */
    private static boolean cheapestPaths(Digraph network, Node2 source, int[] capacity, int[] carried, double[] cost,
                                         double[] dist, Edge[] via) {
        // Distances and path edges start afresh each round, as the residual network has changed.
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Arrays.fill(via, null);
        int[] rounds = new int[dist.length];
        boolean[] queued = new boolean[dist.length];
        ArrayDeque<Node2> queue = new ArrayDeque<>();
        dist[source.index()] = 0;
        queue.add(source);
        while (!queue.isEmpty()) {
            Node2 v = queue.poll();
            queued[v.index()] = false;
            // A node taken more than n times is taken as a sign of a negative cycle.
            if (++rounds[v.index()] > dist.length) return false;
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                if (carried[e.index()] < capacity[e.index()]) relax(e, v, e.target(), cost[e.index()], dist, via, queued, queue);
            }
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
                if (carried[e.index()] > 0) relax(e, v, e.source(), -cost[e.index()], dist, via, queued, queue);
            }
        }
        return true;
    }

    private static void relax(Edge e, Node2 v, Node2 u, double cost, double[] dist, Edge[] via, boolean[] queued,
                              ArrayDeque<Node2> queue) {
        double d = dist[v.index()] + cost;
        // Only strictly cheaper paths are taken, so equal costs never requeue a node.
        if (d >= dist[u.index()]) return;
        dist[u.index()] = d;
        via[u.index()] = e;
        // A node waits in the queue at most once at a time.
        if (!queued[u.index()]) {
            queued[u.index()] = true;
            queue.add(u);
        }
    }
}
