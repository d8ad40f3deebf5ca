package app.graph;

import app.base.Node2;
import app.base.Provider;
import app.geom.Rect;

/**
 * The room that a node keeps free around its box, on each side. Layouters find a node's room
 * under {@link #KEY}; a node without one keeps none.
 */
public class NodeBounds {
    /** Node data key of the rooms. */
    public static final Object KEY = "NodeBounds.KEY";

    /**
     * The one shared no-room value that every node without a room of its own gets.
     */
    private static final NodeBounds NONE = new NodeBounds(0, 0, 0, 0);

    public final double top, left, bottom, right;

    /**
     * Argument order is top, left, bottom, right.
     */
    public NodeBounds(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The node's room. */
    public static NodeBounds create(LayoutGraph graph, Node2 node) {
        Provider p = graph.getDataProvider(KEY);
        Object b = p != null ? p.get(node) : null;
        // Nodes with no provider, no value, or a value of another type get NONE.
        return b instanceof NodeBounds ? (NodeBounds) b : NONE;
    }

    public static NodeBounds of(LayoutGraph graph, Node2 node) { return create(graph, node); }

    /** True when some node of the graph may keep room. */
    public static boolean requiresBounds(LayoutGraph graph) { return graph.getDataProvider(KEY) != null; }

    /** The node's box with its room. */
    public static Rect computeBounds(LayoutGraph graph, Node2 node) {
        // The room widens the box on each side: a box (10, 20) of size 30 by 40 with top 1, left
        // 2, bottom 3, right 4 gives (8, 19) of size 36 by 44.
        NodeBounds h = create(graph, node);
        NodeBounds2 b = graph.getNodeLayout(node);
        return new Rect(b.getX() - h.left, b.getY() - h.top, b.getWidth() + h.left + h.right, b.getHeight() + h.top + h.bottom);
    }

    public static Rect rectOf(LayoutGraph graph, Node2 node) { return computeBounds(graph, node); }

    public static Rect shapeOf(LayoutGraph graph, Node2 node) { return computeBounds(graph, node); }
}
