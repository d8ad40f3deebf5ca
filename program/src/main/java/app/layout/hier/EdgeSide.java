package app.layout.hier;

import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;
import app.base.Provider;
import app.geom.Point2D2;
import app.geom.Rect2D;
import app.graph.LabelPath;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.util.ValueMapper;

/**
 * Lays the self-loops of a node around it, nested: each loop leaves its source side, runs at its
 * distance from the node around the corners between its two sides (clockwise past the side
 * between them when they lie opposite) and comes back through its target side. The first loop
 * keeps the side margin from the node, each further one the spacing and label spacing of the loop
 * inside it more. The node's box stands at the origin while this runs; bends come out relative to
 * it.
 */
class EdgeSide {
    /** Edge data keys: the distances the router reads per edge (doubles), and whether an edge's ports count (boolean). */
    static final Object SIDE_MARGIN = "EdgeSide.SIDE_MARGIN", SPACING = "EdgeSide.SPACING", LABEL_SPACING = "EdgeSide.LABEL_SPACING",
            LAYER_SPACING = "EdgeSide.LAYER_SPACING", PORT_MODE = "EdgeSide.PORT_MODE";
    /** Node data key: the spacing of a node's neighbours (a double). */
    static final Object NODE_SPACING = "EdgeSide.NODE_SPACING";

    private final double gap, margin;

    EdgeSide(double gap, double margin) {
        this.gap = gap;
        this.margin = margin;
    }

    /**
     * The fallback counts only when no provider is registered for the key; a registered provider's
     * value is used for every edge, even 0.
     */
    private static double value(LayoutGraph graph, Object key, Edge edge, double fallback) {
        Provider p = graph.getProvider(key);
        return p == null ? fallback : p.getDouble(edge);
    }

    /** Sets the bends of the loops in the list, whose end points are set, from their source and target sides. */
    void route(LayoutGraph graph, Node2 node, ListCursor edges, ValueMapper sourceSides, ValueMapper targetSides, Rect2D[] reserved) {
        // A distance of -1 means not yet set; the first loop's side margin replaces it, and each
        // later loop adds spacing on top.
        double w = graph.getWidth(node), h = graph.getHeight(node), distance = -1;
        for (ListCursor c = edges; c != null; c = c.next()) {
            Edge edge = (Edge) c.value();
            distance = distance < 0 ? value(graph, SIDE_MARGIN, edge, margin) : distance;
            int a = BitMath.rotate(((LabelSelection) sourceSides.get(edge)).side(), 2);
            int b = BitMath.rotate(((LabelSelection) targetSides.get(edge)).side(), 0);
            Point2D2 s = graph.getSourcePoint(edge), t = graph.getTargetPoint(edge);
            double[] oa = RouteHelper.outward(a), ob = RouteHelper.outward(b);
            // The end points are offsets from the node's center; adding half the size puts them in
            // the frame where the box's upper left corner is at the origin.
            Point2D2 ps = new Point2D2(w / 2 + s.x + oa[0] * distance, h / 2 + s.y + oa[1] * distance);
            Point2D2 pt = new Point2D2(w / 2 + t.x + ob[0] * distance, h / 2 + t.y + ob[1] * distance);
            LabelPath path = graph.getEdgeLayout(edge);
            path.clearPoints();
            path.addPoint(ps.x, ps.y);
            // Odd sides are vertical lines, so the x of the moved-out point fixes their line; even
            // sides are horizontal and use y.
            double la = a % 2 == 1 ? ps.x : ps.y, lb = b % 2 == 1 ? pt.x : pt.y;
            // The mask keeps the difference in 0..3 when b exceeds a: a = 1, b = 3 gives -2 & 3 =
            // 2, so the sides are opposite.
            if (((a - b) & 3) == 2) {
                // m is the side after a going clockwise; the loop runs along its line, lm, at the
                // same distance out.
                int m = (a + 1) & 3;
                double lm = m == 0 ? -distance : m == 1 ? w + distance : m == 2 ? h + distance : -distance;
                add(path, a, la, lm);
                add(path, m, lm, lb);
            } else if (a != b) {
                add(path, a, la, lb);
            }
            path.addPoint(pt.x, pt.y);
            distance += value(graph, SPACING, edge, gap) + value(graph, LABEL_SPACING, edge, 0);
        }
    }

    /** Adds the corner where the line of a side (at value) meets the line of its neighbour (at other). */
    private static void add(LabelPath path, int side, double value, double other) {
        // On an odd, vertical side the side's value is the x and the neighbour's line gives the y.
        if (side % 2 == 1) {
            path.addPoint(value, other);
        } else {
            path.addPoint(other, value);
        }
    }
}
