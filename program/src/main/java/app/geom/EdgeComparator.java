package app.geom;

import app.base.Edge;
import app.base.Node2;
import app.graph.LayoutGraph;

import java.util.Comparator;

/**
 * Orders the edges at one side of a node along that side: by the coordinate of their end at the
 * node across the direction their end segment leaves in (x where it leaves up or down, y where it
 * leaves to the left or right).
 */
class EdgeComparator implements Comparator<Object> {
    private final LayoutGraph graph;
    private final Node2 node;

    EdgeComparator(LayoutGraph graph, Node2 node) {
        this.graph = graph;
        this.node = node;
    }

    /**
     * The path must have at least two points. For a self-loop at the node the source end is used.
     */
    private double key(Edge e) {
        Point2D2[] p = graph.getPath(e).toArray();
        Point2D2 end = e.source() == node ? p[0] : p[p.length - 1];
        Point2D2 next = e.source() == node ? p[1] : p[p.length - 2];
        // Where the end segment's x and y spans are equal, it counts as horizontal and is ordered
        // by y. For example, an end at (3, 0) leaving towards (3, 10) is ordered by x, which is 3.
        boolean vertical = Math.abs(end.x - next.x) < Math.abs(end.y - next.y);
        return vertical ? end.x : end.y;
    }

    public int compare(Object a, Object b) {
        return Double.compare(key((Edge) a), key((Edge) b));
    }
}
