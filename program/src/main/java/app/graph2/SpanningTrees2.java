/*
 * Builds spanning forests of a Digraph, treating edges as undirected. sortedSpanningTree and
 * spanningTreeByKruskal walk an edge list and keep each edge whose ends CycleCheck does not yet
 * report as connected, then join those ends. The first sorts the edges by the weight provider,
 * while the second keeps the graph's edge order. dijkstraTree grows a forest from a heap keyed by
 * the cost of the cheapest single edge to a finished node, and totalWeight sums a provider over a
 * list.
 */
package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.util.DoubleCompare;
import app.util.queue.HeapNodeQueue;
import app.util.queue.NodeQueue;

import java.util.Arrays;

public class SpanningTrees2 {

    public static EdgeList sortedSpanningTree(Digraph g, Provider w) {
        EdgeList result = new EdgeList();
        CycleCheck f = new CycleCheck(g);
        g.nodeCount();
        g.edgeCount();
        // The edges are copied into a new list, so sorting that list leaves the order of g's edges
        // unchanged.
        addAcyclicEdges(new EdgeList(g.edges()), w, f, result);
        return result;
    }

    private static void addAcyclicEdges(
            EdgeList list, Provider edgeLength, CycleCheck f, EdgeList result)
    {
        int ctxStop = ControlFlags.stop;

        // Edges come in the comparator's order by edgeLength, so when two edges would close the
        // same cycle, the one earlier in that order is kept.
        list.sort(DoubleCompare.comparing(edgeLength));
        EdgeCursor ec = list.edges();
        while (ec.hasCurrent()) {
            Edge e = ec.edge();
            Node2 v = e.source();
            Node2 w = e.target();
            if (!f.connected(v, w)) {
                result.add(e);
                f.join(v, w);
            }
            ec.next();
            if (ctxStop != 0) break;
        }
    }

    public static EdgeList shortestTree(Digraph g, Provider edgeLength) {
        return dijkstraTree(g, edgeLength);
    }

    /**
     * Each node's key is the cost of one edge to a node already removed, not a path sum, so the
     * chosen edges follow the Prim scheme rather than shortest paths. Example: with a removed
     * first, edges a-b cost 5 and b-c cost 1 key b at 5, and after b is removed c is keyed 1, not
     * 6.
     */
    public static EdgeList dijkstraTree(Digraph g, Provider edgeCost)
    {
        int ctxStop = ControlFlags.stop;

        EdgeList result = new EdgeList();
        NodeQueue q = new HeapNodeQueue(g);
        double[] dist = new double[g.nodeCount()];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Edge[] choice = new Edge[g.nodeCount()];
        {
            NodeCursor nc = g.nodes();
            while (nc.hasCurrent()) {
                q.insert(nc.node(), Double.POSITIVE_INFINITY);
                nc.next();
                if (ctxStop != 0) return result;
                if (ctxStop != 0) break;
            }
        }
        for (;;) {
            int rc = 0;
            if (q.isEmpty()) break;
            Node2 v = q.removeMin();
            int iv = v.index();
            // A node still at infinity when removed has no edge to any removed node and starts a
            // new tree, so only the first node of each component adds no edge.
            if (dist[iv] != Double.POSITIVE_INFINITY) {
                result.add(choice[iv]);
            }
            // Negative infinity marks v as finished: no cost is below it, so later edges never
            // reopen v.
            dist[iv] = Double.NEGATIVE_INFINITY;
            Edge e = v.firstOutEdge();
            while (e != null) {
                Node2 u = e.target();
                int iu = u.index();
                double d = edgeCost.getDouble(e);
                double du = dist[iu];
                rc = d < du ? -1 : (d == du ? 0 : 1);
                if (ctxStop != 0) break;
                if (rc < 0) {
                    q.decreaseKey(u, d);
                    dist[iu] = d;
                    choice[iu] = e;
                }
                e = e.nextOutEdge();
                if (ctxStop != 0) break;
            }
            if (ctxStop != 0) break;
            // In-edges are relaxed the same way as out-edges, so edge direction is ignored.
            e = v.firstInEdge();
            while (e != null) {
                Node2 u = e.source();
                int iu = u.index();
                double d = edgeCost.getDouble(e);
                double du = dist[iu];
                rc = d < du ? -1 : (d == du ? 0 : 1);
                if (ctxStop != 0) break;
                if (rc < 0) {
                    q.decreaseKey(u, d);
                    dist[iu] = d;
                    choice[iu] = e;
                }
                e = e.nextInEdge();
                if (ctxStop != 0) break;
            }
            if (ctxStop != 0) break;
        }
        return result;
    }

    /**
     * Uses the same cycle test as sortedSpanningTree but without sorting, so edges are kept in
     * g.edges() order and the forest follows no weight order.
     */
    public static EdgeList spanningTreeByKruskal(Digraph g) {
        int ctxStop = ControlFlags.stop;

        EdgeList result = new EdgeList();
        CycleCheck f = new CycleCheck(g);
        EdgeCursor ec = g.edges();
        while (ec.hasCurrent()) {
            Edge e = ec.edge();
            Node2 v = e.source();
            Node2 w = e.target();
            if (!f.connected(v, w)) {
                result.add(e);
                f.join(v, w);
            }
            ec.next();
            if (ctxStop != 0) break;
        }
        return result;
    }

    /**
     * Adds w.getDouble for every edge in l, and an empty list gives 0.
     */
    public static double totalWeight(EdgeList l, Provider w) {
        int ctxStop = ControlFlags.stop;

        double sum = 0;
        EdgeCursor ec = l.edges();
        while (ec.hasCurrent()) {
            sum += w.getDouble(ec.edge());
            if (ctxStop != 0) break;
            ec.next();
            if (ctxStop != 0) break;
        }
        return sum;
    }
}
