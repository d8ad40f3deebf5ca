package app.layout.hier;

import app.base.Node2;
import app.geom.Point2D2;
import app.graph.LayoutGraph;

/**
 * The side geometry of a graph's nodes for the self-loop router. Sides are numbered clockwise from
 * the top (0 top, 1 right, 2 bottom, 3 left) and run clockwise around the node; a point on a side
 * is given by its distance along the side and its distance outward from it.
 */
final class RouteHelper {
    /**
     * START holds each side's first corner as fractions of width and height, (0,0) being top left.
     * ALONG holds its clockwise direction; side 1 starts at (1,0) and runs down (0,1).
     */
    private static final double[][] START = {{0, 0}, {1, 0}, {1, 1}, {0, 1}}, ALONG = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private final LayoutGraph graph;

    private RouteHelper(LayoutGraph graph) {
        this.graph = graph;
    }

    static RouteHelper forGraph(LayoutGraph graph) { return new RouteHelper(graph); }

    /**
     * Even sides (top, bottom) run along the width, odd sides along the height.
     */
    double sideLength(Node2 node, int side) { return side % 2 == 0 ? graph.getWidth(node) : graph.getHeight(node); }

    /** The outward unit vector of a side. */
    static double[] outward(int side) { return ALONG[(side + 3) & 3]; }

    /** The point at the given place of a side as an offset from the node's center. */
    Point2D2 offset(Node2 node, int side, double along, double out) {
        double w = graph.getWidth(node), h = graph.getHeight(node);
        // Outward is the direction of the side before, with (side + 3) & 3 wrapping 0 to 3, so the
        // top's is (0, -1).
        double[] o = outward(side);
        // On side 0 of a 40 by 20 node, along 10 and out 5 gives (-10, -15), relative to the
        // center.
        return new Point2D2(START[side][0] * w + ALONG[side][0] * along + o[0] * out - w / 2,
                START[side][1] * h + ALONG[side][1] * along + o[1] * out - h / 2);
    }
}
