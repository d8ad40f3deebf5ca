package layout.router;

import app.base.Edge;
import app.base.Node2;
import app.dragdrop.GraphView;
import app.geom.Point2D2;
import layout.core.tree.Layouter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Port assignment on trees through the strategies' rules and the tree layouter. */
class TreeEdgeStrategyTest {

    private static Node2 node(GraphView g, double w, double h) {
        // Every node sits at the origin; the ports below are relative to the node's center.
        return g.createLabeledNodeWithSize(0, 0, w, h, "");
    }

    @Test
    void balancedSortsTheRootsPortsAndPlacesTheChildrensInputPorts() {
        GraphView g = new GraphView();
        Node2 root = node(g, 40, 20);
        Edge[] e = new Edge[4];
        for (int i = 0; i < 4; i++) {
            e[i] = g.createEdge(root, node(g, 20, 10));
        }
        TreeEdgeStrategy.BALANCED.run(new Layouter(), g);

        // root ports spread over its bottom side, in the sorted order (left children first)
        double[] x = {-12, -4, 4, 12};
        // Ports on the root's bottom side, y = 20 / 2, are 8 apart and centered.
        for (int i = 0; i < 4; i++) {
            assertEquals(new Point2D2(x[i], 10), g.getSourcePoint(e[i]));
        }
        // the left half of the children takes the middle of its top side, the right half the left end
        assertEquals(new Point2D2(0, -5), g.getTargetPoint(e[0]));
        assertEquals(new Point2D2(0, -5), g.getTargetPoint(e[1]));
        assertEquals(new Point2D2(-10, -5), g.getTargetPoint(e[2]));
        assertEquals(new Point2D2(-10, -5), g.getTargetPoint(e[3]));
        // The strategies' maps must not stay on the graph afterwards.
        assertNull(g.getAttribute(Layouter.NODE_MAP_KEY));
        assertNull(g.getAttribute(Layouter.VALUE_MAPPER_KEY));
    }

    @Test
    void spacedDefaultAndBinaryTrees() {
        GraphView g = new GraphView();
        Node2 root = node(g, 40, 20);
        Edge[] e = new Edge[3];
        for (int i = 0; i < 3; i++) {
            e[i] = g.createEdge(root, node(g, 20, 10));
        }
        // the layouter's added spacing holds for every node: ports 20 apart from the left end
        TreeEdgeStrategy.SPACED.run(new Layouter(), g);
        // From the left end, -20, of the 40-wide root, in steps of 20.
        assertEquals(new Point2D2(-20, 10), g.getSourcePoint(e[0]));
        assertEquals(new Point2D2(0, 10), g.getSourcePoint(e[1]));
        assertEquals(new Point2D2(20, 10), g.getSourcePoint(e[2]));

        // three children are no binary tree; the rules are removed from the graph all the same
        assertThrows(IllegalStateException.class, () -> TreeEdgeStrategy.BINARY.run(new Layouter(), g));
        // The map is removed even though the run threw.
        assertNull(g.getAttribute(Layouter.NODE_MAP_KEY));

        // a full binary tree of depth two: the inner nodes have an edge in and two out
        GraphView t = new GraphView();
        // Inner nodes are 30x10, so their top side lies at y = -5.
        Node2 r = node(t, 40, 20);
        Edge[] inner = new Edge[2];
        for (int i = 0; i < 2; i++) {
            Node2 c = node(t, 30, 10);
            inner[i] = t.createEdge(r, c);
            t.createEdge(c, node(t, 10, 10));
            t.createEdge(c, node(t, 10, 10));
        }
        TreeEdgeStrategy.BINARY.run(new Layouter(), t);
        // the inner nodes' sorting puts the edge from the root in the middle of their top side
        assertEquals(new Point2D2(0, -5), t.getTargetPoint(inner[0]));
        // Both inner nodes get the same middle port.
        assertEquals(new Point2D2(0, -5), t.getTargetPoint(inner[1]));
    }
}
