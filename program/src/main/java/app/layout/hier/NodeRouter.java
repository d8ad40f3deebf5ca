package app.layout.hier;

import app.base.Edge;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.geom.Point2D2;
import app.graph.LayoutGraph;

/**
 * The ports of one node for its self-loops: on each side (see RouteHelper) a first, a middle and a
 * last slot, at a quarter, half and three quarters of the side, and the node's loops in the order
 * they were added.
 */
class NodeRouter implements SequenceGraph {
    private final Node2 node;
    private final RouteHelper helper;
    private final EdgeList edges = new EdgeList();
    /**
     * Four sides with three slots each. A slot is created on first use.
     */
    private final Port[][] ports = new Port[4][3];

    NodeRouter(Node2 node, LayoutGraph graph, RouteHelper helper) {
        this.node = node;
        this.helper = helper;
    }

    private Port port(int side, int slot) {
        if (ports[side][slot] == null) {
            // Slots 0, 1 and 2 stand at a quarter, half and three quarters of the side; a side of
            // length 40 gives 10, 20 and 30. The position is fixed when the slot is made, and only
            // setX moves it.
            ports[side][slot] = new Port(side, helper.sideLength(node, side) * (slot + 1) / 4);
        }
        return ports[side][slot];
    }

    public void removeEdge(Edge edge) {
        edges.remove(edge);
        // Removes the edge from every slot that exists; slots not yet made are skipped.
        for (Port[] side : ports) {
            for (Port p : side) {
                if (p != null) p.removeEdge(edge);
            }
        }
    }

    public ListCursor getNodeList() { return edges.firstCell(); }

    public NodeGeometry getNodeAt(int side) { return port(side, 1); }

    public NodeGeometry getFirstAt(int side) { return port(side, 0); }

    public NodeGeometry getLastAt(int side) { return port(side, 2); }

    public EdgeList getBends() { return edges; }

    public double getMinPositionAt(int side) { return port(side, 0).getX(); }

    public double getPositionAt(int side) { return port(side, 1).getX(); }

    public double getSizeAt(int side) { return helper.sideLength(node, side); }

    /** How many loop ends the side holds. */
    public int getRankAt(int side) {
        int count = 0;
        // Asking for the count creates all three slots of the side.
        for (int slot = 0; slot < 3; slot++) count += port(side, slot).getPortCount();
        return count;
    }

    /** A slot on a side: a box along the side (x, width) and outward from it (y, height), with margins and its edges. */
    final class Port implements NodeGeometry {
        private final int side;
        private double x, y, width, height, left, right, top, bottom;
        private final EdgeList portEdges = new EdgeList();

        Port(int side, double x) {
            this.side = side;
            this.x = x;
        }

        public void setWidth(double w) { width = w; }

        public void setHeight(double h) { height = h; }

        public void setX(double x) { this.x = x; }

        public void setY(double y) { this.y = y; }

        public void setLeftMargin(double v) { left = v; }

        public void setRightMargin(double v) { right = v; }

        public void setTopMargin(double v) { top = v; }

        public void setBottomMargin(double v) { bottom = v; }

        public int getPortCount() { return portEdges.size(); }

        /** The edge ends at this slot; the edge joins the node's loops. */
        public void addEdge(Edge e) {
            portEdges.add(e);
            // The node's loop list holds each edge once, even when both of its ends use this node.
            if (!edges.contains(e)) edges.add(e);
        }

        /**
         * Removes the edge from this slot only; NodeRouter.removeEdge also drops it from the
         * node's loops.
         */
        public void removeEdge(Edge e) { portEdges.remove(e); }

        public EdgeList getEdges() { return portEdges; }

        public double getWidth() { return width; }

        public double getX() { return x; }

        public double getY() { return y; }

        public double getHeight() { return height; }

        public double getRightMargin() { return right; }

        public double getBottomMargin() { return bottom; }

        /** The point at distance along the side and distance outward, as an offset from the node's center. */
        public Point2D2 pointAt(double along, double out) { return helper.offset(node, side, along, out); }

        /** The point at the given distance from the slot, in the direction of the angle (0 along the side, pi/2 outward). */
        public Point2D2 portAt(double angle, double distance) {
            // With angle pi/2 and distance 5 the point lies at (x, y + 5).
            return pointAt(x + Math.cos(angle) * distance, y + Math.sin(angle) * distance);
        }

        /** How far the place lies along the side from the slot's box, margins included; 0 within. */
        public double distanceX(double along, double out) {
            // With x 10, width 4 and margins of 1, along 8 gives 1, along 12 gives 0 and along 17
            // gives 2.
            return Math.max(0, Math.max(x - left - along, along - x - width - right));
        }

        /** How far the place lies outward from the slot's box, margins included; 0 within. */
        public double distanceY(double along, double out) {
            // Uses only out; along plays no part.
            return Math.max(0, Math.max(y - top - out, out - y - height - bottom));
        }
    }
}
