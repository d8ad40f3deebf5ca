package app.dragdrop;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.UndoEdit;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.graph.LabelCandidate;
import app.graph.labeling.DefaultCoreLabelLayouter;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A graph view with a few nodes and edges: geometry, look, labels, bends, copies, selection and its events. */
class GraphViewTest {

    private static Point2D2 pt(double x, double y) { return new Point2D2(x, y); }

    private static List<Point2D2> path(GraphView g, Edge e) { return Arrays.asList(g.getPath(e).toArray()); }

    @Test
    void nodesEdgesLabelsAndBendsAreReadBackAndCopied() {
        GraphView g = new GraphView();
        // The first two numbers are the upper left corner. a at (0, 0) resized to 60 by 30 has its
        // center at (30, 15), the path's first point.
        Node2 a = g.createLabeledNodeWithSize(0, 0, 40, 20, "A"), b = g.createLabeledNodeWithSize(200, 100, 40, 20, "B");
        Edge e = g.createEdge(a, b);
        g.setNodeSize(a, 60, 30);
        g.setNodeCenter(b, 220, 115);
        g.getNodeRealizer(a).setFillColor(Color.red);
        g.getEdgeRealizer(e).setLineColor(Color.blue);
        g.setEdgeName(e, "calls");
        g.setBends(e, new BendList(List.of(pt(30, 115))));

        // the view's components are the layout graph's node and edge layouts
        assertEquals(60, g.getWidth(a));
        assertEquals(pt(220, 115), g.getCenter(b));
        // The path runs from a's center through the bend to b's center.
        assertEquals(List.of(pt(30, 15), pt(30, 115), pt(220, 115)), path(g, e));
        assertEquals("A", g.getNodeName(a));
        assertEquals("calls", g.getEdgeName(e));
        assertEquals(Color.red, g.getNodeRealizer(a).getFillColor());
        assertEquals(Color.blue, g.getEdgeRealizer(e).getLineColor());

        // a node's label sits at its node's center and moves with it; the edge label lies halfway along
        // the first segment of its path, clipped at the nodes' boxes: (115, 30) to (30, 115)
        Point2 label = g.getNodeLabelLayouts(a)[0].getBox();
        assertEquals(pt(30, 15), label.getCenter());
        assertSame(a, g.getNodeOfLabel(g.getNodeLabelLayouts(a)[0]));
        g.setNodeLocation(a, 100, 0);
        // setNodeLocation moves a by 100 in x, and its label moves the same.
        assertEquals(pt(130, 15), g.getNodeLabelLayouts(a)[0].getBox().getCenter());
        LabelCandidate edgeLabel = g.getEdgeLabelLayouts(e)[0];
        assertSame(e, g.getEdgeOfLabel(edgeLabel));
        assertEquals(pt(72.5, 72.5), edgeLabel.getBox().getCenter());

        Rectangle bounds = g.computeBounds();
        // The bend sets the left edge at 30. a's top (0) and b's right (240) and bottom (125) give
        // 210 by 125.
        assertEquals(new Rectangle(30, 0, 210, 125), bounds);

        // a copy has equal but separate components
        GraphView copy = (GraphView) g.copy();
        assertEquals(2, copy.nodeCount());
        assertEquals(1, copy.edgeCount());
        Node2 a2 = copy.firstNode();
        Edge e2 = copy.firstEdge();
        assertNotSame(g.getNodeRealizer(a), copy.getNodeRealizer(a2));
        assertEquals(Color.red, copy.getNodeRealizer(a2).getFillColor());
        assertEquals("A", copy.getNodeName(a2));
        assertEquals("calls", copy.getEdgeName(e2));
        assertEquals(path(g, e), path(copy, e2));
        // Shifts the copy left by 30, since the bend at x 30 is its leftmost point. The original
        // bend staying put shows the bends are separate.
        copy.moveBoundsTo(0, 0);
        assertEquals(pt(30, 115), g.getEdgeRealizer(e).getBend(0).getLocation());
        assertEquals(pt(0, 115), copy.getEdgeRealizer(e2).getBend(0).getLocation());

        // the library's label layouter moves the node labels off the nodes and writes back through the models
        new DefaultCoreLabelLayouter().layoutGraph(g);
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Rect box = g.getNodeLabelLayouts(nc.node())[0].getBox().getBoundingBox();
            assertFalse(Rect.overlaps(box, g.getBoundingBox(nc.node())), box.toString());
        }
    }

    @Test
    void selectionIsReadBoxSelectedAndDeleted() {
        GraphView g = new GraphView();
        Node2 a = g.createNodeAt(0, 0), b = g.createNodeAt(100, 0), c = g.createNodeAt(200, 0);
        Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c);
        Bend bend = g.getEdgeRealizer(ab).appendBend(60, 80);
        g.getEdgeRealizer(ab).appendBend(90, 80);
        assertTrue(g.isSelectionEmpty());

        // the box holds a whole and the first bend; b only in part
        g.selectBoxContent(-5, -5, 120, 90);
        assertEquals(List.of(a), nodes(g.getSelectedNodeCursor()));
        // Both bends count, though b itself is left out.
        assertEquals(2, g.getSelectedBends().size());
        // A node plus bends is more than one item.
        assertFalse(g.hasSingleSelectedItem());
        g.unselectAll();
        assertTrue(g.isSelectionEmpty());

        g.setBendSelected(bend, true);
        // A lone bend counts as a single item.
        assertTrue(g.hasSingleSelectedItem());
        g.setLabelSelected(g.getNodeRealizer(c).getLabel(), true);
        g.setNodeSelected(a, true);
        g.deleteSelection();
        // a goes with its edge; the bend of the removed edge went first; c stays without its label
        assertEquals(List.of(b, c), nodes(g.nodes()));
        assertEquals(List.of(bc), edges(g.edges()));
        assertEquals(0, g.getNodeRealizer(c).labelCount());
        assertTrue(g.isSelectionEmpty());
    }

    @Test
    void eventsComeInOrderAndEdgeLayoutsAreRestored() {
        GraphView g = new GraphView();
        List<String> log = new ArrayList<>();
        // Pre and post events are named. Other graph events log their type number.
        g.addListener(ev -> log.add(ev.getType() == UndoEdit.PRE_EVENT ? "pre" : ev.getType() == UndoEdit.POST_EVENT ? "post"
                : "graph " + ev.getType()));
        g.addChangeListener(ev -> log.add(ev.getPropertyName() + " " + ev.getNewValue()));
        g.setViewListener(new GraphView.ViewListener() {
            public void onNodesChanged(GraphView graph, NodeCursor changed) { log.add("nodes " + changed.size()); }

            public void onEdgesChanged(GraphView graph, EdgeCursor changed) { log.add("edges " + changed.size()); }
        });
        g.addUpdateListener(ev -> log.add("update " + ev.getMode()));

        Node2 a = g.createNode(), b = g.createNode();
        Edge e = g.createEdge(a, b);
        Bend bend = g.getEdgeRealizer(e).appendBend(5, 5);
        g.setAllSelected(true);
        g.fireUpdate("mode");
        NodeComponent old = g.getNodeRealizer(a);
        g.setNodeRealizer(a, old.createCopy());
        // setAllSelected wraps its selection events in nested pre/post pairs. The realizer change
        // comes last and carries the new realizer.
        assertEquals(List.of("graph 0", "graph 0", "graph 1",
                "pre", "pre", "selected true", "selected true", "post", "pre", "pre", "selected true", "post", "post", "post",
                "update mode", "realizer " + g.getNodeRealizer(a)), log);
        assertTrue(g.isBendSelected(bend));

        // the bends (the same objects) and end points survive a reset; without KEEP_BENDS they are gone
        g.setTargetPoint(e, pt(0, 10));
        g.restoreEdgeLayout(e, GraphView.KEEP_BENDS);
        assertSame(bend, g.getEdgeRealizer(e).getBend(0));
        assertEquals(pt(0, 10), g.getTargetPoint(e));
        g.restoreEdgeLayout(e, GraphView.NONE);
        assertEquals(0, g.getEdgeRealizer(e).bendCount());
        assertEquals(pt(0, 0), g.getTargetPoint(e));

        // deleting a selected bend tells the view listener about its edge first
        log.clear();
        Bend other = g.getEdgeRealizer(e).appendBend(7, 7);
        g.setBendSelected(other, true);
        g.setNodesSelected(g.nodes(), false);
        // Cleared again so that only the events of deleteSelection are checked.
        log.clear();
        g.deleteSelection();
        assertEquals(List.of("pre", "edges 1", "post"), log);
        // A deleted bend no longer points to a realizer.
        assertNull(other.getRealizer());
    }

    @Test
    void edgeLabelModelsGiveBackTheParameterOfEachPlaceTheyOffer() {
        GraphView g = new GraphView();
        Node2 a = g.createNodeAt(0, 0), b = g.createNodeAt(200, 100);
        Edge e = g.createEdge(a, b);
        g.getEdgeRealizer(e).appendBend(150, 15);
        EdgeLabel label = g.getEdgeRealizer(e).getLabel();
        label.setText("x");
        RotatedSliderEdgeLabelModel slider = new RotatedSliderEdgeLabelModel(RotatedSliderEdgeLabelModel.SIDE_SLIDER);
        SmartEdgeLabelModel smart = new SmartEdgeLabelModel();
        smart.setAutoFlippingEnabled(true);
        for (app.graph.LabelModel model : List.of(smart, slider, new RotatedDiscreteEdgeLabelModel(511))) {
            label.setModel(model);
            EdgeComponent r = g.getEdgeRealizer(e);
            // Each place a model offers must turn into a parameter that puts the label's center
            // back on that place, within 1e-6.
            for (java.util.Iterator it = model.createCandidateLayers(label, r, r.getSourceRealizer(), r.getTargetRealizer()).iterator(); it.hasNext(); ) {
                Point2 place = ((app.graph.PlacedLabel) it.next()).getBox();
                label.setModelParameter(label.getParameterFor(place));
                Point2D2 c = label.getBox().getCenter(), want = place.getCenter();
                assertEquals(want.x, c.x, 1e-6, model.getClass().getSimpleName());
                assertEquals(want.y, c.y, 1e-6, model.getClass().getSimpleName());
            }
        }
        // a side slider's label lies off the path: beside the first segment (it runs right) above or below it
        label.setModel(slider, new RotatedSliderEdgeLabelModel.Parameter(0, 0.5, false));
        double above = label.getBox().getCenter().y;
        label.setModelParameter(new RotatedSliderEdgeLabelModel.Parameter(0, 0.5, true));
        assertTrue(above < 15 && label.getBox().getCenter().y > 15, above + " " + label.getBox().getCenter().y);
    }

    private static List<Node2> nodes(NodeCursor nc) {
        List<Node2> l = new ArrayList<>();
        for (; nc.ok(); nc.next()) l.add(nc.node());
        return l;
    }

    private static List<Edge> edges(EdgeCursor ec) {
        List<Edge> l = new ArrayList<>();
        for (; ec.ok(); ec.next()) l.add(ec.edge());
        return l;
    }
}
