package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.Provider;
import app.util.queue.NodePriorityQueue;

import java.util.Arrays;

/** Shortest paths between two nodes (Dijkstra's algorithm, for costs of 0 or more). */
public final class ShortestPaths {

    private ShortestPaths() {
    }

    /**
     * The edges of a cheapest path from one node to another, in order from the first; empty when
     * the second can't be reached or is the first. A directed search follows edges from their
     * source to their target only, an undirected one both ways. The provider gives each edge's
     * cost.
     */
    public static EdgeList shortestPath(Digraph graph, Node2 from, Node2 to, boolean directed, Provider costs) {
        double[] dist = new double[graph.nodeCount()];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Edge[] via = new Edge[dist.length];
        boolean[] done = new boolean[dist.length];
        NodePriorityQueue queue = new NodePriorityQueue(graph);
        dist[from.index()] = 0;
        queue.add(from, 0);
        // Stops as soon as the target is settled.
        while (!queue.isEmpty() && !done[to.index()]) {
            Node2 v = queue.removeMin();
            done[v.index()] = true;
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) relax(e, v, dist, via, done, queue, costs);
            if (directed) continue;
            for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) relax(e, v, dist, via, done, queue, costs);
        }
        EdgeList path = new EdgeList();
        // Follows via back from the target; an unreached target has none and from equal to to
        // takes no step, so both give an empty path.
        for (Node2 v = to; v != from && via[v.index()] != null; v = via[v.index()].opposite(v)) path.addFirst(via[v.index()]);
        return path;
    }

    private static void relax(Edge e, Node2 v, double[] dist, Edge[] via, boolean[] done, NodePriorityQueue queue, Provider costs) {
        // opposite serves both directions: the target for an out-edge, the source for an in-edge.
        Node2 u = e.opposite(v);
        double d = dist[v.index()] + costs.getDouble(e);
        // Settled nodes keep their distance. Example: from at 0, edges of cost 2 then 3 give the
        // target 5.
        if (done[u.index()] || d >= dist[u.index()]) return;
        dist[u.index()] = d;
        via[u.index()] = e;
        queue.add(u, d);
    }
}
