package app.label.placement;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.geom.Point2;
import app.geom.Rect;
import app.geom.Segment;
import app.graph.EdgeLabel;
import app.graph.LabelCandidate;
import app.graph.LabelLayoutGraph;
import app.graph.LabelSideConstraints;
import app.graph.MutableEdgeLabel;
import app.graph.MutableLabelCandidate;
import app.graph.OffsetLabelModel;
import app.graph.PlacementContext;
import app.graph.PlacedLabel;
import app.graph.PolarLabelModel;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The label placers move labels off the nodes and labels they overlap. */
class LabelPlacerTest {

    private static Node2 node(LabelLayoutGraph g, double x, double y) {
        Node2 v = g.createNode();
        g.setSize(v, 60, 40);
        g.setCenter(v, x + 30, y + 20);
        return v;
    }

    private static EdgeLabel nodeLabel(LabelLayoutGraph g, Node2 v, Rect box) {
        MutableEdgeLabel l = new MutableEdgeLabel();
        l.setModel(new OffsetLabelModel());
        l.setBox(new Point2(box));
        l.setParameter(l.getModel().computeParameter(l.getBox(), g.getNodeLayout(v)));
        g.setNodeLabelLayouts(v, new EdgeLabel[] {l});
        return l;
    }

    private static LabelCandidate edgeLabel(LabelLayoutGraph g, Edge e, Rect box) {
        MutableLabelCandidate l = new MutableLabelCandidate();
        l.setModel(new PolarLabelModel());
        l.setBox(new Point2(box));
        l.setParameter(l.getModel().computeParameter(l.getBox(), g.getEdgeLayout(e), g.getNodeLayout(e.source()),
                g.getNodeLayout(e.target())));
        g.setEdgeLabelLayouts(e, new LabelCandidate[] {l});
        return l;
    }

    @Test
    void labelsAreMovedOffNodesAndEachOther() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = node(g, 0, 0), b = node(g, 150, 0), c = node(g, 0, 200), d = node(g, 150, 200);
        g.createEdge(a, b);
        g.createEdge(a, c);
        Edge bd = g.createEdge(b, d);
        // a's label reaches into b, c's and d's labels overlap each other, the edge's label lies on d.
        EdgeLabel la = nodeLabel(g, a, new Rect(120, 10, 50, 15));
        EdgeLabel lc = nodeLabel(g, c, new Rect(70, 250, 50, 20));
        EdgeLabel ld = nodeLabel(g, d, new Rect(100, 245, 50, 20));
        LabelCandidate le = edgeLabel(g, bd, new Rect(160, 180, 40, 20));
        Rect free = new Rect(300, 100, 40, 20);
        EdgeLabel lb = nodeLabel(g, b, new Rect(free.x, free.y, free.width, free.height));

        new LabelPlacer2().placeLabels(g);

        List<Rect> labels = new ArrayList<>();
        for (Object l : new Object[] {la, lc, ld, le, lb}) {
            labels.add(l instanceof EdgeLabel ? ((EdgeLabel) l).getSize() : ((LabelCandidate) l).getSize());
        }
        for (int i = 0; i < labels.size(); i++) {
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                assertFalse(Rect.overlaps(labels.get(i), g.getBoundingBox(nc.node())), "label " + i + " on a node");
            }
            for (int j = i + 1; j < labels.size(); j++) {
                assertFalse(Rect.overlaps(labels.get(i), labels.get(j)), "labels " + i + " and " + j);
            }
        }
        // The label that met nothing stays; the parameter of a moved label follows its box.
        assertEquals(free, lb.getSize());
        assertNotEquals(new Rect(120, 10, 50, 15), la.getSize());
        assertEquals(la.getSize(), la.getModel().createLabelLayout(la.getBox().getSize(), g.getNodeLayout(a),
                la.getParameter()).getBoundingBox());
    }

    @Test
    void aLabelOnASlantingEdgeIsMovedOffIt() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = node(g, 0, 0), b = node(g, 150, 100);
        g.createEdge(a, b);
        // The edge runs from (30, 20) to (180, 120), through a's label.
        Segment edge = new Segment(30, 20, 180, 120);
        EdgeLabel l = nodeLabel(g, a, new Rect(60, 45, 40, 15));
        assertTrue(edge.intersects(l.getSize()));

        new LabelPlacer2().placeLabels(g);

        assertFalse(edge.intersects(l.getSize()), "on the edge " + l.getSize());
    }

    @Test
    void edgeLabelCandidatesLieAlongTheEdgeAtItsDistance() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = node(g, 0, 0), b = node(g, 300, 0);
        Edge e = g.createEdge(a, b);
        MutableLabelCandidate l = (MutableLabelCandidate) edgeLabel(g, e, new Rect(100, -20, 40, 20));
        LabelSideConstraints sides = new LabelSideConstraints();
        sides.setOffset(10);
        l.setSideConstraints(sides);
        // The edge runs along y = 20: each box lies on it, beside it or 10 off it, on either side.
        Set<String> places = new TreeSet<>();
        BendList all = LabelPlacer.buildCandidates(g, e, l, null, false, false, false);
        for (Cursor2 c = all.cursor(); c.ok(); c.next()) {
            PlacedLabel p = (PlacedLabel) c.current();
            Rect r = p.getBox().getBoundingBox();
            places.add(Math.round(r.y) + ".." + Math.round(r.y + r.height));
            assertTrue(r.x >= 0 && r.x + r.width <= 360, "along the edge " + r);
            // The parameter gives the box back.
            assertTrue(Point2.isNear(p.getBox(), l.getModel().createLabelLayout(p.getBox().getSize(), g.getEdgeLayout(e),
                    g.getNodeLayout(a), g.getNodeLayout(b), p.getData()), 1e-9));
        }
        assertEquals(Set.of("-10..10", "0..20", "20..40", "30..50"), places);
        // On the edge only: the boxes sit on it.
        sides.setSide(LabelSideConstraints.ON_EDGE);
        for (Cursor2 c = LabelPlacer.buildCandidates(g, e, l, null, false, false, false).cursor(); c.ok(); c.next()) {
            assertEquals(20, ((PlacedLabel) c.current()).getBox().getBoundingBox().y + 20, 1e-9);
        }
    }

    @Test
    void anEdgeLabelWithoutAModelGetsCandidates() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = node(g, 0, 0), b = node(g, 300, 0);
        Edge e = g.createEdge(a, b);
        MutableLabelCandidate l = new MutableLabelCandidate();
        l.setBox(new Point2(new Rect(100, -20, 40, 20)));
        g.setEdgeLabelLayouts(e, new LabelCandidate[] {l});
        BendList all = LabelPlacer.buildCandidates(g, e, l, null, false, false, false);
        assertFalse(all.isEmpty());
        for (Cursor2 c = all.cursor(); c.ok(); c.next()) {
            // No model, so no parameter.
            assertNull(((PlacedLabel) c.current()).getData());
        }
        // A job for it leaves its results as they were, ready or not.
        LabelJob job = new LabelJob(0, l);
        job.execute(g);
        job.setReady(true);
        job.execute(g);
        assertNull(job.getResults());
    }

    @Test
    void nodeLabelCandidatesRingTheNodeAndThoseOnAnotherNodeRateLower() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = node(g, 0, 0), b = node(g, 70, 0);
        EdgeLabel l = nodeLabel(g, a, new Rect(-40, 5, 30, 10));
        FixedLabel job = new FixedLabel(0, l);
        job.setResults(PlacementCandidates.buildCandidates(g, a, l, null, false));
        LabelCostModel costs = new LabelCostModel(new PlacementJob[] {job}, g);
        for (Cursor2 c = job.getResults().cursor(); c.ok(); c.next()) {
            costs.accumulateLeftOverlap((PlacementContext) c.current(), b, g.getBoundingBox(b));
        }
        Rect clear = new Rect(-4, -4, 68, 48);
        int onB = 0;
        for (Cursor2 c = job.getResults().cursor(); c.ok(); c.next()) {
            PlacedLabel p = (PlacedLabel) c.current();
            Rect r = p.getBox().getBoundingBox();
            // 4 clear of a's box, touching the band around it.
            assertFalse(Rect.overlaps(r, clear), "on a " + r);
            assertTrue(Rect.intersects(r, clear), "off a " + r);
            assertTrue(Point2.isNear(p.getBox(), l.getModel().createLabelLayout(p.getBox().getSize(), g.getNodeLayout(a), p.getData()), 1e-9));
            boolean overlapsB = Rect.overlaps(r, g.getBoundingBox(b));
            onB += overlapsB ? 1 : 0;
            assertEquals(overlapsB ? 0.4611 : 0.6389, costs.costOf(p), 1e-4, r.toString());
        }
        assertEquals(4, onB);
        // Incremental: only the label's own place.
        assertEquals(1, PlacementCandidates.buildCandidates(g, a, l, null, true).size());
    }
}
