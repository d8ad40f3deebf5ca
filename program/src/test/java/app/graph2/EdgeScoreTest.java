package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeIntMap;
import app.base.Provider;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Scores a two-sided graph through EdgeScore, before and after an edge is reversed and one removed. */
class EdgeScoreTest {

    @Test
    void scoresLabelledGraphAndFollowsReversedAndRemovedEdges() {
        Digraph g = new Digraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), cd = g.createEdge(c, d);
        Edge da = g.createEdge(d, a), ac = g.createEdge(a, c);
        NodeIntMap side = g.createNodeMap();
        // a and b are on side 0, c and d on side 1.
        side.setInt(a, 0);
        side.setInt(b, 0);
        side.setInt(c, 1);
        side.setInt(d, 1);
        g.addDataProvider("side", side);
        Provider labels = g.getDataProvider("side");
        EdgeDoubleMap weight = g.createEdgeMap();
        // Weights by index: ab 0.5, bc 1.5, cd 2.5, da 3.5, ac 4.5.
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) weight.setDouble(ec.edge(), ec.edge().index() + 0.5);

        assertEquals(List.of(a, b, c, d), walk(g.nodes(), false));
        assertEquals(List.of(d, c, b, a), walk(g.nodes(), true));
        assertEquals(List.of(ac, da, cd, bc, ab), walk(g.edges(), true));
        // Two nodes on each side.
        assertArrayEquals(new int[] {2, 2}, EdgeScore.countLabelsOf(g, labels, 2));
        Edge[] history = edges(g);
        assertArrayEquals(new double[][] {{1, 1}, {3, 3}}, EdgeScore.labelPairCountsOf(history, labels, 2));
        assertEquals(2, EdgeScore.averageScore().score(history, labels, 2));
        assertEquals(3, EdgeScore.crossSideScore().score(history, labels, 2));
        assertEquals(0.5, EdgeScore.pairScore().score(history, labels, 2), 1e-9);

        g.reverseEdge(bc);
        g.removeEdge(ac);
        // Reversing swaps the ends in place; bc keeps its position in the graph's edge order.
        assertEquals(c, bc.source());
        // The reversed edge joins c's out-edges after cd, which was there before.
        assertEquals(List.of(cd, bc), walk(c.outEdges(), false));
        // Likewise it comes after ab among b's in-edges.
        assertEquals(List.of(bc, ab), walk(b.inEdges(), true));
        assertEquals(List.of(ab), walk(a.outEdges(), false));
        assertNull(ac.graph());
        assertEquals(List.of(ab, bc, cd, da), walk(g.edges(), false));
        Provider weights = weight;
        // The edge map keeps bc's value through the reversal.
        assertEquals(1.5, weights.getDouble(bc), 1e-9);
        // ac was the last edge, so removing it leaves da's index at 3.
        assertEquals(3, da.index());
        history = edges(g);
        assertArrayEquals(new double[][] {{1, 1}, {2, 2}}, EdgeScore.labelPairCountsOf(history, labels, 2));
        assertEquals(2, EdgeScore.crossSideScore().score(history, labels, 2));
        assertEquals(2.0 / 3, EdgeScore.pairScore().score(history, labels, 2), 1e-9);
    }

    private static Edge[] edges(Digraph g) {
        List<Object> list = walk(g.edges(), false);
        return list.toArray(new Edge[0]);
    }

    /**
     * Backwards starts from toLast; forwards starts wherever the cursor stands, which for a fresh
     * cursor is its first element.
     */
    private static List<Object> walk(app.base.Cursor2 cursor, boolean backwards) {
        List<Object> seen = new ArrayList<>();
        if (backwards) {
            for (cursor.toLast(); cursor.ok(); cursor.prev()) seen.add(cursor.current());
        } else {
            for (; cursor.ok(); cursor.next()) seen.add(cursor.current());
        }
        return seen;
    }
}
