package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.Node2;
import app.base.Provider;
import app.util.FeedbackEdgeSet;
import app.util.DoubleValueMapper;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The graph algorithms as the reference graph view and the layouts call them. */
class GraphAlgorithmsTest {

    /** Edge costs the way the reference graph view gives them: a subclass of app.util.DoubleValueMapper. */
    private static Provider costs(EdgeDoubleMap weights) {
        // Reads the map on every call, so a weight changed later in a test is seen, as when ad
        // drops to 3.
        return new DoubleValueMapper() {
            public double doubleValue(Object edge) { return weights.getDouble(edge); }
        };
    }

    @Test
    void cheapestPathTheWayTheReferenceGraphHighlightsIt() {
        Digraph g = new Digraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), cd = g.createEdge(c, d), ad = g.createEdge(a, d);
        EdgeDoubleMap weight = g.createEdgeMap();
        weight.setDouble(ab, 1);
        weight.setDouble(bc, 1);
        weight.setDouble(cd, 1.5);
        weight.setDouble(ad, 4);
        Provider cost = costs(weight);

        // a-b-c-d costs 1 + 1 + 1.5 = 3.5, which is less than 4 for ad.
        assertEquals(List.of(ab, bc, cd), new ArrayList<>(ShortestPaths.shortestPath(g, a, d, true, cost)));
        // the view then tries the other direction, then both ways
        assertTrue(ShortestPaths.shortestPath(g, d, a, true, cost).isEmpty());
        // With false the edges may be walked backwards, so d to a runs cd, bc, ab.
        assertEquals(List.of(cd, bc, ab), new ArrayList<>(ShortestPaths.shortestPath(g, d, a, false, cost)));
        // At 3 the direct edge is cheaper than the 3.5 of the long way.
        weight.setDouble(ad, 3);
        assertEquals(List.of(ad), new ArrayList<>(ShortestPaths.shortestPath(g, a, d, true, cost)));
        Provider unitCost = new DoubleValueMapper() {
            public double doubleValue(Object edge) { return 1.0D; }
        };
        // With every edge costing 1, one edge beats three.
        assertEquals(List.of(ad), new ArrayList<>(ShortestPaths.shortestPath(g, a, d, true, unitCost)));
        // A fresh node with no edges, and a path from a node to itself, both give an empty path.
        assertTrue(ShortestPaths.shortestPath(g, a, g.createNode(), false, unitCost).isEmpty());
        assertTrue(ShortestPaths.shortestPath(g, a, a, false, unitCost).isEmpty());
    }

    @Test
    void acyclicGraphsAndCycles() {
        Digraph g = new Digraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        g.createEdge(a, b);
        g.createEdge(a, c);
        g.createEdge(b, d);
        g.createEdge(c, d);
        assertTrue(Connectivity.isAcyclic(g));
        Edge da = g.createEdge(d, a);
        assertFalse(Connectivity.isAcyclic(g));
        g.removeEdge(da);
        g.createEdge(c, c);
        assertFalse(Connectivity.isAcyclic(g));
    }

    /** The cycle breaking of the incremental layerer: cycles found one by one, their cheapest edges hidden. */
    @Test
    void hiddenFeedbackEdgesMakeACyclicGraphAcyclicUntilTheyAreShownAgain() {
        Digraph g = new Digraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), ca = g.createEdge(c, a);
        Edge cd = g.createEdge(c, d), db = g.createEdge(d, b), dd = g.createEdge(d, d);
        EdgeDoubleMap weight = g.createEdgeMap();
        // Cycles: a-b-c-a, b-c-d-b and the self-loop on d. Weighting bc at 1 makes it the cheapest
        // edge of the first two, so hiding it breaks both.
        for (Edge e : new Edge[] {ab, ca, cd, db, dd}) weight.setDouble(e, 5);
        weight.setDouble(bc, 1);
        FeedbackEdgeSet feedback = new FeedbackEdgeSet(g);
        List<Edge> hidden = new ArrayList<>();
        // Each round hides one edge, so the loop ends once no directed cycle edges are left.
        for (EdgeList cycle; !(cycle = SourceFinder.sourceEdges(g, true)).isEmpty(); ) {
            Edge cheapest = cycle.firstEdge();
            // Only a strictly lower weight replaces the first edge, so ties keep the first.
            for (Object e : cycle) {
                if (weight.getDouble(e) < weight.getDouble(cheapest)) cheapest = (Edge) e;
            }
            feedback.hide(cheapest);
            hidden.add(cheapest);
        }
        assertTrue(Connectivity.isAcyclic(g));
        assertEquals(2, hidden.size());
        assertTrue(hidden.containsAll(List.of(bc, dd)));
        // Six edges minus the two hidden.
        assertEquals(4, g.edgeCount());

        feedback.unhideAll();
        assertEquals(6, g.edgeCount());
        // An edge shown again keeps its graph and its ends.
        assertSame(g, bc.graph());
        assertSame(c, bc.target());
        assertFalse(Connectivity.isAcyclic(g));
        // an undirected cycle may run against the edges: a-b-d-c-a
        g.removeEdge(bc);
        g.removeEdge(dd);
        assertTrue(Connectivity.isAcyclic(g));
        // With false the search ignores direction, so it finds the four edges of a-b-d-c-a.
        assertEquals(Set.of(ab, db, cd, ca), new HashSet<>(SourceFinder.sourceEdges(g, false)));
    }

    /** As the route optimizer calls it, on a network whose cheapest maximum flow is known. */
    @Test
    void minCostFlowFindsTheCheapestMaximumFlow() {
        Digraph net = new Digraph();
        Node2 s = net.createNode(), a = net.createNode(), b = net.createNode(), t = net.createNode();
        Edge sa = net.createEdge(s, a), sb = net.createEdge(s, b), at = net.createEdge(a, t);
        Edge ab = net.createEdge(a, b), bt = net.createEdge(b, t);
        EdgeDoubleMap capacities = net.createEdgeMap(), costs = net.createEdgeMap();
        // Each row is {capacity, cost} for the edge at the same index of edges.
        int[][] capCost = {{3, 1}, {3, 3}, {2, 4}, {2, 1}, {3, 1}};
        Edge[] edges = {sa, sb, at, ab, bt};
        for (int i = 0; i < edges.length; i++) {
            capacities.setInt(edges[i], capCost[i][0]);
            costs.setDouble(edges[i], capCost[i][1]);
        }
        EdgeDoubleMap flow = net.createEdgeMap();
        // flow 5; moving a unit from s->b over s->a->b saves 3 - 2: cost 24 - 3 = 21
        assertEquals(21, MinCostFlow.solve(net, s, t, capacities, costs, flow, null), 1e-9);
        // Cost check: 3·1 + 2·3 + 2·4 + 1·1 + 3·1 = 21. The flow into t is 2 on at plus 3 on bt,
        // which is 5.
        int[] expected = {3, 2, 2, 1, 3};
        // The edge's string is the message, so a failure names the edge.
        for (int i = 0; i < edges.length; i++) assertEquals(expected[i], flow.getInt(edges[i]), edges[i].toString());
    }
}
