package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeIntMap;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Ranking a DAG with the tight tree, through Balancer. */
class TightTreeTest {

    @Test
    void slackIsTakenOutOfAFeasibleRankingSoThatATreeOfTightEdgesSpansTheGraph() {
        Digraph g = new Digraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        Edge[] edges = {g.createEdge(a, b), g.createEdge(a, c), g.createEdge(b, d), g.createEdge(c, d)};
        EdgeDoubleMap minLength = g.createEdgeMap();
        for (Edge e : edges) minLength.setInt(e, 1);
        NodeIntMap rank = g.createNodeMap();
        rank.setInt(a, 0);
        rank.setInt(b, 3);
        rank.setInt(c, 1);
        rank.setInt(d, 5);

        assertEquals(3, Balancer.potentialFlow(g, rank, minLength));
        // Each edge needs length 1 and ends up exactly that: b and c at 1, d at 2, so all four
        // edges are tight.
        assertEquals(0, rank.getInt(a));
        assertEquals(1, rank.getInt(b));
        assertEquals(1, rank.getInt(c));
        assertEquals(2, rank.getInt(d));
    }
}
