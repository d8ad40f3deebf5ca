package app.graph;

import app.base.BendList;
import app.base.EdgeCursor;
import app.geom.Point2D2;

/**
 * Tidies the edges after a layout: a bend that repeats the point before it, or that lies on the
 * straight line between its neighbours and between them, is removed.
 */
public class PostLayoutStep extends AbstractLabelLayouter {

    public boolean accepts(LayoutGraph graph) { return acceptsCore(graph); }

    public void layoutGraph(LayoutGraph graph) {
        layoutCore(graph);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            BendList points = graph.getPathList(ec.edge());
            BendList kept = new BendList();
            Point2D2 last = null;
            Object[] p = points.toArray();
            // The ends are always kept; only the bends between them are tested.
            for (int i = 1; i < p.length - 1; i++) {
                // a is the last kept point, not the previous bend, so a run of collinear bends
                // collapses.
                Point2D2 a = last != null ? last : (Point2D2) p[0], b = (Point2D2) p[i], c = (Point2D2) p[i + 1];
                // A non-negative dot product means the path does not turn back at b, so a bend
                // where it reverses stays.
                boolean between = (b.x - a.x) * (c.x - b.x) + (b.y - a.y) * (c.y - b.y) >= 0;
                if (b.equals(a) || between && (b.x - a.x) * (c.y - a.y) == (b.y - a.y) * (c.x - a.x)) continue;
                kept.add(b);
                last = b;
            }
            // The bends are written only when one was removed.
            if (kept.size() != p.length - 2) graph.setBends(ec.edge(), kept);
        }
    }
}
