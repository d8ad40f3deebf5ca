package app.geom;

import app.base.Edge;
import app.base.Node2;
import app.base.Provider;

import java.util.Comparator;

/**
 * Orders the edges of a helper node of the orthogonal router by the slot offset of the node at
 * their other end.
 */
class EndingComparator implements Comparator<Object> {
    private final Node2 node;
    private final Provider routeInfo;

    EndingComparator(Node2 node, Provider routeInfo) {
        this.node = node;
        this.routeInfo = routeInfo;
    }

    private double offset(Edge e) {
        // Every node at the other end needs route info whose edge is an EdgeOffset, or the casts
        // fail.
        OrthogonalRouter.RouteInfo info = (OrthogonalRouter.RouteInfo) routeInfo.get(e.opposite(node));
        return ((OrthogonalRouter.EdgeOffset) info.getEdge()).offset;
    }

    public int compare(Object a, Object b) {
        return Double.compare(offset((Edge) a), offset((Edge) b));
    }
}
