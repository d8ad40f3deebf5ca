package app.layout.hier;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.graph.LayoutGraph;

/**
 * Spacing of neighbouring nodes that both carry an edge through their layer (nodes of long edges
 * and of edges at a side port, kinds 1, 8, 9 and 10): with orthogonal or compact routing their
 * edges, not their boxes, must keep the edge distance, measured from the ports.
 */
final class PortSpacing {
    private PortSpacing() {
    }

    /**
     * Only node kinds 1, 8, 9 and 10 count as carrying an edge; neighbours of any other kind are
     * spaced by their boxes.
     */
    private static boolean carriesEdge(GraphMapper mapper, Node2 node) {
        byte type = mapper.getNodeInfo(node).getType();
        return type == 1 || type == 8 || type == 9 || type == 10;
    }

    /**
     * False when either neighbour is missing, as at the end of a layer, or when routing is not
     * orthogonal.
     */
    static boolean requiresEdgeSeparation(LayoutGraph graph, GraphMapper mapper, Node2 left, Node2 right, boolean orthogonal) {
        return orthogonal && left != null && right != null && carriesEdge(mapper, left) && carriesEdge(mapper, right);
    }

    /**
     * The compact flag stands in for the orthogonal one, so compact routing takes the same test.
     */
    static boolean appliesTo(LayoutGraph graph, GraphMapper mapper, Node2 left, Node2 right, boolean compact) {
        return requiresEdgeSeparation(graph, mapper, left, right, compact);
    }

    /**
     * The x offset from the node's center of the edge ends at the node on the side it faces: the
     * least offset when it faces left, the greatest when it faces right; 0 without edges.
     */
    static double getPortOffset(Node2 node, LayoutGraph graph, boolean facingLeft, GraphMapper mapper, boolean second) {
        double offset = 0;
        boolean first = true;
        for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // The source point is taken when this node is the edge's source, otherwise the target
            // point.
            double x = e.source() == node ? graph.getSourcePoint(e).x : graph.getTargetPoint(e).x;
            // The first edge seeds the extreme: ends at -5 and 3 give -5 facing left and 3 facing
            // right.
            offset = first ? x : facingLeft ? Math.min(offset, x) : Math.max(offset, x);
            first = false;
        }
        return offset;
    }
}
