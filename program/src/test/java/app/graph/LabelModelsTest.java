package app.graph;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.util.ValueMapper;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The label models' boxes for their parameters, the candidate label layouter, and strong edge ends kept. */
class LabelModelsTest {

    private static final double EPS = 1e-9;

    private static Node2 node(LabelLayoutGraph g, double x, double y, double w, double h) {
        Node2 v = g.createNode();
        g.setSize(v, w, h);
        g.setLocation(v, x, y);
        return v;
    }

    @Test
    void offsetModelPutsTheLabelCornerAtTheOffsetFromTheNodeCornerAndReadsItBack() {
        OffsetLabelModel model = new OffsetLabelModel();
        // A node box with its corner at (100, 50), 40 wide and 30 high.
        NodeBounds2 node = new NodeBounds3(100, 50, 40, 30);
        Point2 box = model.createLabelLayout(new NodeLabelData(30, 10), node, new OffsetLabelModel.OffsetPosition(5, -20));
        Rect r = box.getBoundingBox();
        // Corner (100, 50) plus offset (5, -20) gives (105, 30); the label keeps its size of 30 by
        // 10.
        assertEquals(new Rect(105, 30, 30, 10), r);
        OffsetLabelModel.OffsetPosition back = (OffsetLabelModel.OffsetPosition) model.computeParameter(box, node);
        assertEquals(5, back.toPoint().x, EPS);
        assertEquals(-20, back.toPoint().y, EPS);
    }

    @Test
    void polarModelCentersTheLabelAtRadiusAndAngleFromTheSourceAlongTheFirstSegment() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // a's center is (10, 10) and b's is (110, 110); the bend at (110, 10) makes the first
        // segment run along x.
        Node2 a = node(g, 0, 0, 20, 20), b = node(g, 100, 100, 20, 20);
        Edge e = g.createEdge(a, b);
        g.getEdgeLayout(e).addPoint(110, 10);
        PolarLabelModel model = new PolarLabelModel();
        // the axis runs from a's center (10, 10) to the bend (110, 10); a quarter turn from it points down
        Point2 box = model.createLabelLayout(new NodeLabelData(20, 10), g.getEdgeLayout(e), g.getNodeLayout(a),
                g.getNodeLayout(b), new PolarLabelModel.PolarCoordinate(30, Math.PI / 2));
        // 30 from (10, 10) in that direction gives the center (10, 40).
        assertEquals(10, box.getCenter().x, 1e-6);
        assertEquals(40, box.getCenter().y, 1e-6);
        assertEquals(20, box.getWidth(), EPS);

        PolarLabelModel.PolarCoordinate back = (PolarLabelModel.PolarCoordinate) model.computeParameter(box,
                g.getEdgeLayout(e), g.getNodeLayout(a), g.getNodeLayout(b));
        // Read back, x holds the radius and y the angle.
        assertEquals(30, back.toPoint().x, 1e-6);
        assertEquals(Math.PI / 2, back.toPoint().y, 1e-6);
    }

    @Test
    void candidateLayouterSpreadsThreeTargetLabelsOfOneEdgeWithoutOverlap() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // a's center is (15, 15) and b's is (215, 15), so the edge's middle lies at x 115.
        Node2 a = node(g, 0, 0, 30, 30), b = node(g, 200, 0, 30, 30);
        Edge e = g.createEdge(a, b);
        LabelCandidate[] labels = new LabelCandidate[3];
        LabelPlacementInfo[] infos = new LabelPlacementInfo[3];
        for (int i = 0; i < 3; i++) {
            // All three labels start on the same 30 by 10 box centered at (100, 15), on the edge
            // and on one another.
            Point2 box = new Point2(0, 0, 30, 10);
            box.setCenter(100, 15);
            MutableLabelCandidate label = new MutableLabelCandidate();
            label.setBox(box);
            labels[i] = label;
            LabelSideConstraints atTarget = new LabelSideConstraints();
            atTarget.setPlacement(LabelSideConstraints.AT_TARGET);
            infos[i] = new LabelPlacementInfo(new Point2(box), atTarget);
        }
        g.setEdgeLabelLayouts(e, labels);
        // Only e gets the placement infos; every other edge gets null.
        g.addDataProvider(LabelLayoutKey.KEY, new ValueMapper() {
            public Object getValue(Object edge) { return edge == e ? infos : null; }
        });

        new CandidateLabelLayouter().layoutGraph(g);

        double centers = 0;
        for (int i = 0; i < 3; i++) {
            // The chosen boxes are read back through the infos, not through the label array.
            Rect r = infos[i].getLabel().getBoundingBox();
            centers += r.x + r.width / 2;
            assertFalse(Rect.overlaps(r, g.getBoundingBox(b)), "label " + i + " on the target node");
            for (int j = 0; j < i; j++) {
                assertFalse(Rect.overlaps(r, infos[j].getLabel().getBoundingBox()), "labels " + j + " and " + i);
            }
        }
        // they crowd towards the target end: on average nearer to it than the edge's middle (x 115)
        assertTrue(centers / 3 > 115, "mean center x " + centers / 3);
    }

    @Test
    void endsWithAStrongConstraintGetTheirPointBackAfterTheDelegateMovedIt() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // a's center is (10, 10) and b's is (110, 50); source point (10, 0) is the middle of a's
        // right side, target point (-10, 0) that of b's left side.
        Node2 a = node(g, 0, 0, 20, 20), b = node(g, 100, 40, 20, 20);
        Edge e = g.createEdge(a, b);
        g.setSourcePoint(e, new Point2D2(10, 0));
        g.setTargetPoint(e, new Point2D2(-10, 0));
        // The constraint is given for the source end only, so the target end has none and stays
        // where the delegate reset it.
        g.addDataProvider(EdgeLabelKeys.SOURCE_KEY, new ValueMapper() {
            public Object getValue(Object edge) { return LabelSelection.create(LabelSelection.EAST, true); }
        });
        // a delegate that moves the nodes down and sends the edge's ends back to the centers
        LabelLayouter delegate = new LabelLayouter() {
            public boolean accepts(LayoutGraph graph) { return true; }

            public void layoutGraph(LayoutGraph graph) {
                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    // a's center goes from (10, 10) to (10, 60), so the kept offset (10, 0) lands
                    // at (20, 60).
                    graph.setLocation(nc.node(), graph.getX(nc.node()), graph.getY(nc.node()) + 50);
                }
                BoundsValidator.resetPath(graph, e);
            }
        };

        new EndpointLabelPlacer(delegate).layoutGraph(g);
        // the old source point becomes the first bend, at the same offset from the moved node's center
        assertEquals(List.of(new Point2D2(20, 60)), Arrays.asList(g.getBends(e).toArray()));
        assertEquals(Point2D2.ORIGIN, g.getTargetPoint(e));

        g.setSourcePoint(e, new Point2D2(10, 0));
        EndpointLabelPlacer keep = new EndpointLabelPlacer(delegate);
        // Disabled, the run leaves the source point set just above in place and adds no bend.
        keep.setEnabled(false);
        keep.layoutGraph(g);
        assertEquals(new Point2D2(10, 0), g.getSourcePoint(e));
        assertEquals(0, g.getBends(e).size());
    }
}
