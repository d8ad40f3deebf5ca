package app.base;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of the graph core that the layouts build on: edge order, hiding, and the events. */
class DigraphTest {

    @Test
    void placesEdgesHidesAndReinsertsAndTellsListenersInOrder() {
        Digraph g = new Digraph();
        List<String> events = new ArrayList<>();
        g.addListener(e -> events.add(e.getType() + ":" + e.getData()));
        g.beginUpdate();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
        Edge ab = g.createEdge(a, b), ac = g.createEdge(a, c);
        // The new edge goes before ac in a's out-list, giving ab, ca, ac. It starts as a->c, and
        // changeEdge turns it into c->a.
        Edge ca = g.createEdge(a, ac, c, null, Digraph.BEFORE, Digraph.AFTER);
        assertEquals(List.of(ab, ca, ac), walk(a.outEdges()));
        g.changeEdge(ca, c, a);
        g.endUpdate();
        // One event per node, then one per edge in creation order. The change of ca is logged with
        // its ends before (#0->#2) and after (#2->#0).
        assertEquals(List.of("8:null", "0:#0", "0:#1", "0:#2", "1:#0->#1", "1:#0->#2", "1:#0->#2",
            "6:#0->#2", "7:#2->#0", "9:null"), events);
        assertEquals(List.of(ab, ac), walk(a.outEdges()));
        assertSame(ca, a.firstInEdge());
        assertSame(ca, c.getEdgeTo(a));
        // Changing an edge's ends keeps its index.
        assertEquals(2, ca.index());

        events.clear();
        g.hideNode(a);
        // Hiding logs nothing. Only reinsertion does, once for the node and once for the edge.
        assertEquals(List.of(), events);
        // Hiding a moves the later indices down: b goes from 1 to 0.
        assertEquals(0, b.index());
        assertEquals(0, c.degree());
        assertFalse(g.contains(ab));
        g.reinsertNode(a);
        g.reinsertEdge(ca);
        // A reinserted node takes the last index.
        assertEquals(2, a.index());
        assertTrue(g.containsEdge(c, a));
        assertFalse(g.containsEdge(a, c));
        assertEquals(List.of("4:#2", "5:#1->#2"), events);
        g.hideNode(b);
        // ab cannot come back while its end b is hidden.
        assertThrows(IllegalArgumentException.class, () -> g.reinsertEdge(ab));

        // an edge flip as the triangulation does it: new ends taken from reference edges
        g.unhideEdge(ac);
        g.changeEdge(ac, ca, ca, Digraph.BEFORE, Digraph.AFTER);
        assertEquals(List.of(ac, ca), walk(c.outEdges()));
        assertEquals(List.of(ca, ac), walk(a.inEdges()));
    }

    private static List<Object> walk(Cursor2 cursor) {
        List<Object> seen = new ArrayList<>();
        for (; cursor.ok(); cursor.next()) seen.add(cursor.current());
        return seen;
    }
}
