package app.graph;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.geom.EdgeEndpointClipper;
import app.geom.Path;
import app.geom.Point2D2;
import app.layout.GroupedLabelLayouter;
import app.layout.LayerSorter;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The layout graph's geometry, the layouter chain, and the rules that layouters read from ports, paths and layers. */
class LayoutGraphTest {

    /** A layout graph that keeps its nodes' boxes and edges' layouts in the library's own layout classes. */
    static class Graph extends LayoutGraph {
        /**
         * Layouts are made on first request, so the getters below never return null.
         */
        private final NodeIntMap nodeLayouts = createNodeMap();
        private final app.base.EdgeDoubleMap edgeLayouts = createEdgeMap();

        public NodeBounds2 getNodeLayout(Node2 node) {
            if (nodeLayouts.get(node) == null) nodeLayouts.set(node, new NodeBounds3());
            return (NodeBounds2) nodeLayouts.get(node);
        }

        public LabelPath getEdgeLayout(Edge edge) {
            if (edgeLayouts.get(edge) == null) edgeLayouts.set(edge, new EdgeLayout());
            return (LabelPath) edgeLayouts.get(edge);
        }

        /**
         * Unlike setCenter, (x, y) here is the top-left corner.
         */
        Node2 node(double x, double y, double w, double h) {
            Node2 v = createNode();
            setSize(v, w, h);
            setLocation(v, x, y);
            return v;
        }
    }

    private static List<Point2D2> points(Path p) { return Arrays.asList(p.toArray()); }

    private static Point2D2 pt(double x, double y) { return new Point2D2(x, y); }

    @Test
    void endPointsFollowTheirNodesAndMovingPartOfTheGraphCarriesItsBendsAndTheBounds() {
        Graph g = new Graph();
        // Centers: a (10, 10), b (110, 110), c (305, 5).
        Node2 a = g.node(0, 0, 20, 20), b = g.node(100, 100, 20, 20), c = g.node(300, 0, 10, 10);
        Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c);
        g.getEdgeLayout(ab).addPoint(110, 10);
        // (0, -10) from b's center is (110, 100), the middle of b's top side.
        g.setTargetPoint(ab, pt(0, -10));
        // The first and last points become the ends, kept relative to the centers: (120, 110) is
        // (10, 0) from b, (300, 5) is (-5, 0) from c; (200, 110) stays a bend.
        g.setPoints(bc, new BendList(List.of(pt(120, 110), pt(200, 110), pt(300, 5))));

        assertEquals(List.of(pt(10, 10), pt(110, 10), pt(110, 100)), points(g.getPath(ab)));
        assertEquals(pt(10, 0), g.getSourcePoint(bc));
        assertEquals(pt(-5, 0), g.getTargetPoint(bc));
        // The nodes span x 0 to 310 and y 0 to 120, and every bend lies inside that.
        assertEquals(new Rectangle(0, 0, 310, 120), g.getBounds());

        // the ends are kept relative to the node centers: moving b moves both edges' ends at b
        g.setCenter(b, 160, 60);
        // (0, -10) from the new center (160, 60) is (160, 50).
        assertEquals(List.of(pt(10, 10), pt(110, 10), pt(160, 50)), points(g.getPath(ab)));
        assertEquals(pt(170, 60), g.getSourcePointAbs(bc));

        // moving a part moves its nodes and the bends of the edges inside it, not those leading out
        BoundsValidator.moveNodes(g, new NodeList2(List.of(a, b)).cursor(), 0, 200);
        assertEquals(List.of(pt(10, 210), pt(110, 210), pt(160, 250)), points(g.getPath(ab)));
        // The bend (200, 110) stays, since bc leads out to c, which did not move; only its source
        // end follows b.
        assertEquals(List.of(pt(170, 260), pt(200, 110), pt(300, 5)), points(g.getPath(bc)));
        assertEquals(new Rectangle(0, 0, 310, 270), g.getBounds());
        Rectangle2D part = BoundsValidator.getBounds(g, new NodeList2(List.of(a, b)).cursor());
        // a spans (0, 200) to (20, 220) and b (150, 250) to (170, 270), enclosing the moved bend
        // (110, 210).
        assertEquals(new Rectangle2D.Double(0, 200, 170, 70), part);
        assertEquals(new Rectangle2D.Double(0, 0, 310, 270), BoundsValidator.getBounds(g, g.nodes(), g.edges()));

        // resetting takes the bends away and puts the ends back at the centers
        BoundsValidator.resetPath(g, ab);
        // The centers of a and b after the move.
        assertEquals(List.of(pt(10, 210), pt(160, 260)), points(g.getPath(ab)));
    }

    @Test
    void aStageChainRunsTheCoreFirstAndKeepsWhatEachStageComputed() {
        List<String> ran = new ArrayList<>();
        Graph g = new Graph();
        Node2 a = g.node(0, 0, 30, 30), b = g.node(0, 0, 30, 30);
        Edge e = g.createEdge(a, b);
        AbstractLayouter core = new AbstractLayouter() {
            protected boolean canLayout(LayoutGraph graph) { return true; }

            protected void doLayout(LayoutGraph graph) {
                ran.add("core");
                graph.setLocation(b, 200, 0);
                // a bend twice and one on the straight line, and a source end left outside a's box
                graph.setPoints(e, new BendList(List.of(pt(60, 15), pt(100, 15), pt(100, 15), pt(150, 15), pt(215, 15))));
            }
        };
        // The stage records itself and then calls super, which runs the core; hence "stage" comes
        // before "core".
        core.appendStage(new PostLayoutStep() {
            public void layoutGraph(LayoutGraph graph) {
                ran.add("stage");
                super.layoutGraph(graph);
            }
        });
        LabelLayouter chain = new GroupedLabelLayouter(core, new EdgeEndpointClipper());

        assertTrue(chain.accepts(g));
        chain.layoutGraph(g);
        assertEquals(List.of("stage", "core"), ran);
        assertEquals(pt(200, 0), g.getLocation(b));
        // The source end is clipped to a's right side at x 30, the target end is b's center (215,
        // 15), and the repeated and straight-line bends are gone.
        assertEquals(List.of(pt(30, 15), pt(215, 15)), points(g.getPath(e)));
        assertEquals(0, g.getEdgeLayout(e).pointCount());
    }

    @Test
    void placementLaysOutEachComponentAloneAndPutsThemSideBySide() {
        Graph g = new Graph();
        Node2 a = g.node(0, 0, 10, 10), b = g.node(0, 0, 10, 10), c = g.node(0, 0, 40, 40);
        g.createEdge(a, b);
        List<Integer> seen = new ArrayList<>();
        // Lays the nodes in a row, each 5 after the previous one.
        AbstractLayouter row = new AbstractLayouter() {
            protected boolean canLayout(LayoutGraph graph) { return true; }

            protected void doLayout(LayoutGraph graph) {
                seen.add(graph.nodeCount());
                double x = 0;
                for (Node2 v : graph.getNodeArray()) {
                    graph.setLocation(v, x, 0);
                    x += graph.getWidth(v) + 5;
                }
            }
        };
        row.layoutGraph(g);
        // Called once per component: {a, b} with 2 nodes, then {c}.
        assertEquals(List.of(2, 1), seen);
        assertEquals(3, g.nodeCount());
        assertEquals(pt(0, 0), g.getLocation(a));
        assertEquals(pt(15, 0), g.getLocation(b));
        // The first component ends at x 25 (b at 15, 10 wide); c is put 20 after it.
        assertEquals(pt(45, 0), g.getLocation(c));
    }

    @Test
    void pathsAreClippedAtTheNodeBoxesAndPortsTurnWithTheLayoutOrientation() {
        Graph g = new Graph();
        Node2 a = g.node(0, 0, 20, 20), b = g.node(100, 0, 20, 40);
        Edge e = g.createEdge(a, b);
        g.getEdgeLayout(e).addPoint(50, 20);
        Path clipped = BoundsValidator.clip(g.getEdgeLayout(e), g.getNodeLayout(a), g.getNodeLayout(b));
        // From a's center (10, 10) to the bend (50, 20), y grows 1 per 4 in x, so a's right side x
        // 20 is met at y 12.5; the last segment is level and meets b's left side at (100, 20).
        assertEquals(List.of(pt(20, 12.5), pt(50, 20), pt(100, 20)), points(clipped));
        // The same with both boxes grown by 5: a's side at x 25 gives y 13.75, b's side lies at x
        // 95.
        assertEquals(List.of(pt(25, 13.75), pt(50, 20), pt(95, 20)), points(BoundsValidator.buildPath(g.getEdgeLayout(e), g.getNodeLayout(a), g.getNodeLayout(b), 5)));
        g.setLocation(b, 10, 10);
        g.getEdgeLayout(e).clearPoints();
        // With b's box over a's and no bends, the clipped path is empty.
        assertEquals(0, BoundsValidator.clip(g.getEdgeLayout(e), g.getNodeLayout(a), g.getNodeLayout(b)).size());

        // left to right: the west side, where the flow enters, is north in the layouter's frame
        PortOption west = PortOption.create(-15, 5, 8);
        assertEquals(1, west.getSideFor(1));
        // Turned a quarter, the offset (-15, 5) reads (-5, -15) in the layouter's frame.
        assertEquals(-5, west.getX(1, 0));
        assertEquals(-15, west.getY(1, 0));
        assertEquals(5, west.getX(1, 2));
        assertEquals(4, PortOption.create(2).getSideFor(3));
        assertEquals(1, PortOption.create(4).getSideFor(3));
        assertEquals(2, PortOption.create(1).getSideFor(2));
        assertTrue(PortOption.create(1 | 4).matchesSide(4));
    }

    @Test
    void longestPathLayeringDropsSelfLoopsAndCycleEdges() {
        Graph g = new Graph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        g.createEdge(a, c);
        Edge back = g.createEdge(c, a), loop = g.createEdge(d, d);
        NodeIntMap layers = g.createNodeMap();
        EdgeList removed = new EdgeList();
        assertEquals(3, new LayerSorter().separate(g, layers, removed));
        // Longest path puts c on layer 2 through b, not on 1 through the direct edge from a; d,
        // alone, is on layer 0.
        assertEquals(List.of(0, 1, 2, 0), List.of(layers.getInt(a), layers.getInt(b), layers.getInt(c), layers.getInt(d)));
        // Removed in creation order: the back edge c to a, then the self-loop.
        assertEquals(List.of(back, loop), Arrays.asList(removed.toEdgeArray()));
    }
}
