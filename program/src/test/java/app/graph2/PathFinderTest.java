package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeIntMap;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The path and spanning tree utilities of app.graph2 on the searches, components and queues they use. */
class PathFinderTest {

    @Test
    void chainsBetweenTwoNodesFollowTheEdgesOrRunBothWays() {
        Digraph g = new Digraph();
        Node2 s = g.createNode(), a = g.createNode(), b = g.createNode(), t = g.createNode(), x = g.createNode();
        Edge sa = g.createEdge(s, a), at = g.createEdge(a, t), ab = g.createEdge(a, b), bt = g.createEdge(b, t);
        Edge xs = g.createEdge(x, s), xt = g.createEdge(x, t), tb = g.createEdge(t, b);

        assertEquals(Set.of(List.of(sa, at), List.of(sa, ab, bt)), paths(PathFinder.chainsBetween(g, s, t, true)));
        assertEquals(Set.of(List.of(sa, at), List.of(sa, ab, bt), List.of(sa, ab, tb), List.of(xs, xt)),
            paths(PathFinder.chainsBetween(g, s, t, false)));
        // the path of a depth-first search along out-edges
        assertEquals(List.of(xs, sa, at, tb), new ArrayList<>(PathFinder.findPath(g, x, b, true)));
        assertEquals(0, PathFinder.findPath(g, t, s, true).size());
        assertEquals(List.of(tb, ab, sa), new ArrayList<>(PathFinder.findPath(g, t, s, false)));
    }

    @Test
    void longestDistancesFromASourceComeOnlyFromNodesItReaches() {
        Digraph g = new Digraph();
        Node2 s = g.createNode(), a = g.createNode(), u = g.createNode(), b = g.createNode();
        EdgeDoubleMap cost = g.createEdgeMap(), accepted = g.createEdgeMap();
        Edge sa = g.createEdge(s, a), ub = g.createEdge(u, b), ua = g.createEdge(u, a);
        cost.setDouble(sa, 2);
        cost.setDouble(ub, 5);
        cost.setDouble(ua, 150);
        for (Edge e : g.getEdgeArray()) accepted.setBool(e, true);
        NodeIntMap distance = g.createNodeMap();
        PathFinder.relaxAll(g, s, cost, distance, accepted);
        assertEquals(2, distance.getDouble(a));
        // u is not reached from s, so neither is b
        assertEquals(-100, distance.getDouble(u));
        assertEquals(-100, distance.getDouble(b));
    }

    @Test
    void spanningTreesOfLeastWeight() {
        Digraph g = new Digraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        EdgeDoubleMap w = g.createEdgeMap();
        w.setDouble(g.createEdge(a, b), 4);
        w.setDouble(g.createEdge(b, c), 1);
        w.setDouble(g.createEdge(c, a), 2);
        w.setDouble(g.createEdge(d, c), 5);
        w.setDouble(g.createEdge(b, d), 3);
        w.setDouble(g.createEdge(a, d), 7);
        EdgeList kruskal = SpanningTrees2.sortedSpanningTree(g, w);
        assertEquals(3, kruskal.size());
        assertEquals(6, SpanningTrees2.totalWeight(kruskal, w), 1e-9);
        EdgeList prim = SpanningTrees2.dijkstraTree(g, w);
        assertEquals(new HashSet<>(kruskal), new HashSet<>(prim));
    }

    private static Set<List<Object>> paths(EdgeList[] chains) {
        Set<List<Object>> paths = new HashSet<>();
        for (EdgeList chain : chains) paths.add(new ArrayList<>(chain));
        return paths;
    }
}
