package app.graph.labeling;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;
import app.graph.EdgeLabel;
import app.graph.LabelCandidate;
import app.graph.LayoutGraph;
import app.graph.PlacementContext;
import app.graph.PlacementCostFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Places labels one after the other, each at the offered place that overlaps least: the area it
 * shares with the nodes and with the labels placed or fixed before, and a quarter of its area for
 * each segment of another edge that crosses it. With candidates preferred, a place's rating lowers
 * its cost (by up to {@link #RATING_WEIGHT}); with snapping, its distance from its own edge adds to it.
 */
public class DefaultCoreLabelLayouter implements CoreLabelLayouter {
    /** What the whole range of a rating is worth, in units of overlapping area. */
    private static final double RATING_WEIGHT = 50;

    private PlacementCostFunction scoring;
    private boolean snapToEdges;
    private boolean preferCandidates;

    public void setScoring(PlacementCostFunction scoring) { this.scoring = scoring; }

    public void setSnapToEdges(boolean snap) { snapToEdges = snap; }

    public void setPreferCandidates(boolean prefer) { preferCandidates = prefer; }

    public boolean accepts(LayoutGraph graph) { return true; }

    /** Places every label of the graph that has a model; those without one stay where they are. */
    public void layoutGraph(LayoutGraph graph) {
        // Labels without a model go to fixed: they keep their boxes and are kept clear of.
        BendList fixed = new BendList(), labels = new BendList();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            for (EdgeLabel l : graph.getNodeLabels(nc.node())) (l.getModel() == null ? fixed : labels).add(l);
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            for (LabelCandidate l : graph.getEdgeLabels(ec.edge())) (l.getModel() == null ? fixed : labels).add(l);
        }
        layoutLabels(graph, fixed, labels);
    }

    public void layoutLabels(LayoutGraph graph, BendList fixed, BendList labels) {
        // Fixed boxes come first, then each label's box once placed; a label is placed without
        // regard to those after it.
        List<Rect> taken = new ArrayList<>();
        for (Iterator it = fixed.iterator(); it.hasNext(); ) taken.add(boxOf(it.next()).getBoundingBox());
        for (Iterator it = labels.iterator(); it.hasNext(); ) {
            Object label = it.next();
            PlacementContext best = null;
            Point2 bestBox = null;
            double bestCost = Double.MAX_VALUE;
            for (Iterator c = candidates(graph, label).iterator(); c.hasNext(); ) {
                PlacementContext candidate = (PlacementContext) c.next();
                // A place without a parameter brings its own box; otherwise the model computes
                // one.
                Point2 box = candidate.getData() == null ? candidate.getBox() : layout(graph, label, candidate.getData());
                double cost = cost(graph, label, candidate, box.getBoundingBox(), taken);
                // Strict comparison: ties keep the earliest place.
                if (cost < bestCost) {
                    bestCost = cost;
                    best = candidate;
                    bestBox = box;
                }
            }
            // With no place offered the label keeps its box and parameter, yet still counts as
            // taken.
            if (best != null) {
                // A winning place without a parameter sets it to null.
                if (label instanceof LabelCandidate) ((LabelCandidate) label).setParameter(best.getData());
                else ((EdgeLabel) label).setParameter(best.getData());
                // Copies into the label's own box rather than replacing it.
                boxOf(label).copyFrom(bestBox);
            }
            taken.add(boxOf(label).getBoundingBox());
        }
    }

    private static Point2 boxOf(Object label) {
        return label instanceof LabelCandidate ? ((LabelCandidate) label).getBox() : ((EdgeLabel) label).getBox();
    }

    private static BendList candidates(LayoutGraph graph, Object label) {
        if (label instanceof LabelCandidate) {
            LabelCandidate l = (LabelCandidate) label;
            Edge e = graph.edgeOf(l);
            return l.getModel().createCandidateLayers(l, graph.getEdgeLayout(e), graph.getNodeLayout(e.source()),
                    graph.getNodeLayout(e.target()));
        }
        EdgeLabel l = (EdgeLabel) label;
        return l.getModel().createLayers(l, graph.getNodeLayout(graph.nodeOf(l)));
    }

    /** The box that the label's model gives for the parameter (a place without one keeps its box). */
    private static Point2 layout(LayoutGraph graph, Object label, Object parameter) {
        if (label instanceof LabelCandidate) {
            LabelCandidate l = (LabelCandidate) label;
            Edge e = graph.edgeOf(l);
            return l.getModel().createLabelLayout(l.getBox().getSize(), graph.getEdgeLayout(e),
                    graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target()), parameter);
        }
        EdgeLabel l = (EdgeLabel) label;
        return l.getModel().createLabelLayout(l.getBox().getSize(), graph.getNodeLayout(graph.nodeOf(l)), parameter);
    }

    private double cost(LayoutGraph graph, Object label, PlacementContext candidate, Rect box, List<Rect> taken) {
        // A node label has no own edge: every edge counts against it, and snapping does not apply.
        Edge own = label instanceof LabelCandidate ? graph.edgeOf((LabelCandidate) label) : null;
        double cost = 0;
        // For a node label this includes its own node.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) cost += shared(box, graph.getBoundingBox(nc.node()));
        for (Rect r : taken) cost += shared(box, r);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            if (ec.edge() == own) continue;
            Point2D2[] p = graph.getPath(ec.edge()).toArray();
            for (int i = 0; i + 1 < p.length; i++) {
                // A quarter of the box per crossing segment, however much of it lies inside: a
                // 40×20 box crossed by two segments adds 400.
                if (new Segment(p[i], p[i + 1]).intersects(box)) cost += box.width * box.height / 4;
            }
        }
        // A rating of 1 adds nothing and 0 adds 50; a rating of 0.8 adds 10.
        if (preferCandidates && scoring != null) cost += (1 - scoring.costOf(candidate)) * RATING_WEIGHT;
        if (snapToEdges && own != null) cost += distance(graph.getPath(own).toArray(), box);
        return cost;
    }

    /** The area two rectangles share. */
    private static double shared(Rect a, Rect b) {
        double w = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
        double h = Math.min(a.y + a.height, b.y + b.height) - Math.max(a.y, b.y);
        // Boxes that only touch share nothing.
        return w > 0 && h > 0 ? w * h : 0;
    }

    /** How far the box's center lies from the nearest point of the path. */
    private static double distance(Point2D2[] p, Rect box) {
        double cx = box.x + box.width / 2, cy = box.y + box.height / 2, best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < p.length; i++) {
            double dx = p[i + 1].x - p[i].x, dy = p[i + 1].y - p[i].y, l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((cx - p[i].x) * dx + (cy - p[i].y) * dy) / l2));
            best = Math.min(best, Math.hypot(p[i].x + t * dx - cx, p[i].y + t * dy - cy));
        }
        // A path of fewer than two points counts as distance 0.
        return best == Double.MAX_VALUE ? 0 : best;
    }
}
