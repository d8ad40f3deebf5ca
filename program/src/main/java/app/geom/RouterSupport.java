package app.geom;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeIntMap;
import app.base.Provider;
import app.graph.LayoutGraph;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the bus routers: coordinates that differ by less than EPSILON count as equal, and
 * points are snapped to a grid of that size, so they can serve as keys.
 */
public final class RouterSupport {
    /**
     * This is much coarser than Segment.EPSILON (1e-9). This one decides key equality and
     * snapping; Segment's decides containment and crossings.
     */
    static final double EPSILON = 1e-4;

    private RouterSupport() {
    }

    /**
     * This test is not transitive: 0 equals 0.00006 and 0.00006 equals 0.00012, but 0 does not
     * equal 0.00012.
     */
    public static boolean equal(double a, double b) { return Math.abs(a - b) < EPSILON; }

    /** Compares with the tolerance: near-equal values give 0. */
    public static int compare(double a, double b) { return equal(a, b) ? 0 : a < b ? -1 : 1; }

    /** The point snapped to the grid, to serve as a map key. */
    public static Point2D2 toKey(Point2D2 p) {
        // Rounds to the nearest multiple of EPSILON, ties to even. For example, x = 1.23456 gives
        // 12345.6, then 12346, then about 1.2346. Two values closer than EPSILON can still land on
        // different keys: 0.00004 snaps to 0, but 0.00006 snaps to 0.0001.
        return new Point2D2(Math.rint(p.x / EPSILON) * EPSILON, Math.rint(p.y / EPSILON) * EPSILON);
    }

    public static Point2D2 snap(Point2D2 p) { return toKey(p); }

    /** The coordinate along a horizontal (x) or vertical (y) line. */
    public static double getCoordinate(Point2D2 p, boolean horizontal) { return horizontal ? p.x : p.y; }

    public static double coordinate(Point2D2 p, boolean horizontal) { return getCoordinate(p, horizontal); }

    /**
     * The snapped points of a path, without repeated points and without bends that lie on the
     * straight line between their neighbours.
     */
    public static Point2D2[] normalize(PointIterator points) {
        List<Point2D2> l = new ArrayList<>();
        for (points.toFirst(); points.ok(); points.advance()) {
            Point2D2 p = toKey(points.current());
            int n = l.size();
            // Repeats are tested after snapping, so points that differ only below the grid
            // collapse into one.
            if (n > 0 && l.get(n - 1).equals(p)) continue;
            // Drops the last kept point when it lies between the one before it and the new point.
            // This is a single pass: the earlier points are not tested again after a removal. An
            // empty iterator gives an empty array.
            if (n > 1 && new Segment(l.get(n - 2), p).contains(l.get(n - 1))) l.remove(n - 1);
            l.add(p);
        }
        return l.toArray(new Point2D2[0]);
    }

    /** The crossing of the two segments; with inclusive false, crossings at an end of either do not count. */
    public static Point2D intersection(Segment a, Segment b, boolean inclusive) {
        Point2D2 p = Segment.intersection(a, b);
        // With inclusive false, a crossing at any of the four ends is dropped.
        if (p == null || !inclusive && (p.equals(a.start()) || p.equals(a.end()) || p.equals(b.start()) || p.equals(b.end()))) {
            return null;
        }
        return new Point2D.Double(p.x, p.y);
    }

    /** Marks each edge of the list true in the map. */
    public static void markEdges(EdgeDoubleMap map, EdgeList edges) {
        for (EdgeCursor c = edges.edges(); c.ok(); c.advance()) map.setBool(c.edge(), true);
    }

    /**
     * The first point that both collections (of Point2D2 or Point2D) hold, compared snapped, or
     * null; with inclusive false only the first points of the two are compared.
     */
    public static Point2D intersect(Collection a, Collection b, boolean inclusive) {
        // An empty collection on either side gives null.
        for (Object o : a) {
            Point2D2 p = toKey(asPoint(o));
            for (Object q : b) {
                if (p.equals(toKey(asPoint(q)))) return new Point2D.Double(p.x, p.y);
                // With inclusive false, only the first point of a is compared, and only with the
                // first point of b.
                if (!inclusive) break;
            }
            if (!inclusive) break;
        }
        return null;
    }

    private static Point2D2 asPoint(Object o) {
        if (o instanceof Point2D2) return (Point2D2) o;
        Point2D p = (Point2D) o;
        return new Point2D2(p.getX(), p.getY());
    }

    /**
     * The buses among the given edges: the edges that the provider gives the same bus id (or, for
     * a ControlFlags value, the same group) form one bus, in the order the ids first occur.
     * Edges without an id are left out.
     */
    public static Bus[] findBuses(LayoutGraph graph, EdgeCursor edges, Provider ids) {
        // A LinkedHashMap keeps the order in which ids first occur, so the buses come out in a
        // stable order. Ids are grouped by equals and hashCode.
        Map<Object, EdgeList> byId = new LinkedHashMap<>();
        for (edges.toFirst(); edges.ok(); edges.advance()) {
            Edge e = edges.edge();
            Object id = ids.get(e);
            // The group is read before the null test, so a ControlFlags value with no group is
            // left out as well.
            if (id instanceof ControlFlags) id = ((ControlFlags) id).group;
            if (id == null) continue;
            byId.computeIfAbsent(id, k -> new EdgeList()).add(e);
        }
        List<Bus> buses = new ArrayList<>();
        // The EdgeList built here is handed to the bus itself; it is not copied.
        for (Map.Entry<Object, EdgeList> en : byId.entrySet()) buses.add(new Bus(graph, en.getKey(), en.getValue()));
        return buses.toArray(new Bus[0]);
    }

    /** A bus: the edges of one id in a graph, the ends of each and the extra edges that join it. */
    public static class Bus {
        private final LayoutGraph graph;
        private final Object id;
        private final EdgeList edges;
        private final EdgeList extraEdges = new EdgeList();

        public Bus(LayoutGraph graph, Object id, EdgeList edges) {
            this.graph = graph;
            this.id = id;
            this.edges = edges;
        }

        public Object id() { return id; }

        public LayoutGraph graph() { return graph; }

        public EdgeCursor edges() { return edges.edges(); }

        /** The edges that connect the bus's ends. */
        public EdgeCursor connectionEdges() { return edges.edges(); }

        public EdgeList extraEdges() { return extraEdges; }

        /**
         * Ends are snapped, so the ends of different edges at nearly the same point compare equal
         * and can share keys.
         */
        public End sourceEnd(Edge edge) { return new End(edge.source(), snap(graph.getSourcePointAbs(edge))); }

        public End targetEnd(Edge edge) { return new End(edge.target(), snap(graph.getTargetPointAbs(edge))); }
    }

    /** An end of a bus edge: its node and its point. */
    public static class End {
        private final Node2 node;
        private final Point2D2 point;

        public End(Node2 node, Point2D2 point) {
            this.node = node;
            this.point = point;
        }

        public Node2 node() { return node; }

        public Point2D2 point() { return point; }
    }

    /**
     * A straight line of a graph whose nodes are points: the edges that run on, horizontally or
     * vertically, from a node through nodes at the same height (or x), and their length as cost.
     */
    public static class Line {
        private final EdgeList edges = new EdgeList();
        private double length;

        /** The line through the node, horizontal or vertical. */
        public static Line collect(LayoutGraph graph, Node2 node, boolean horizontal) {
            Line line = new Line();
            java.util.Set<Node2> seen = new java.util.HashSet<>();
            java.util.ArrayDeque<Node2> todo = new java.util.ArrayDeque<>();
            todo.add(node);
            seen.add(node);
            while (!todo.isEmpty()) {
                Node2 n = todo.poll();
                Point2D2 c = graph.getCenter(n);
                for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    Node2 o = e.opposite(n);
                    Point2D2 d = graph.getCenter(o);
                    // Alignment is tested against the current node, not the start node. Offsets
                    // below EPSILON can therefore add up along a chain of nodes.
                    if (!equal(getCoordinate(c, !horizontal), getCoordinate(d, !horizontal))) continue;
                    if (seen.add(o)) {
                        todo.add(o);
                    }
                    // Each edge is met from both of its ends; this test makes it count once toward
                    // the edges and the length.
                    if (!line.edges.contains(e)) {
                        line.edges.add(e);
                        line.length += Math.abs(getCoordinate(c, horizontal) - getCoordinate(d, horizontal));
                    }
                }
            }
            return line;
        }

        public EdgeList getEdges() { return edges; }

        public double cost() { return length; }
    }

    /**
     * Where an edge may meet a bus: its target, the port candidates there, the edges (one per bus
     * node) that lead to it, best first, and the position it takes.
     */
    public static class BusCandidate {
        private final Edge edge;
        private final Node2 target;
        private final Collection portCandidates;
        private final boolean fixed;
        private final EdgeList edges = new EdgeList();
        private final EdgeList all = new EdgeList();
        private Point2D2 position;

        public BusCandidate(Edge edge, Node2 target, Collection portCandidates, boolean fixed) {
            this.edge = edge;
            this.target = target;
            this.portCandidates = portCandidates;
            this.fixed = fixed;
        }

        public Node2 getTarget() { return target; }

        public Collection getPortCandidates() { return portCandidates; }

        public boolean isFixed() { return fixed; }

        /** The best edge to the candidate, or the edge it stands for while it has none. */
        public Edge getEdge() { return edges.isEmpty() ? edge : edges.firstEdge(); }

        public EdgeList getEdges() { return edges; }

        /**
         * all keeps every edge ever added, while edges loses the ones removed. The returned cell
         * is the handle that removeCell takes.
         */
        public ListCursor addEdge(Edge e) {
            all.add(e);
            return edges.addLast(e);
        }

        public void removeCell(ListCursor cell) { edges.removeCell(cell); }

        public void sort(Comparator c) { edges.sort(c); }

        public EdgeCursor busEdges() { return edges.edges(); }

        /** Every edge that was added, also those dropped since. */
        public EdgeCursor candidateEdges() { return all.edges(); }

        public Point2D2 getPosition() { return position; }

        public void setPosition(Point2D2 position) { this.position = position; }
    }

    /** What a bus routing run works on: the graph, the bus candidates and a port style per node. */
    public static class RoutingContext {
        private final LayoutGraph graph;
        private final Collection candidates;
        private NodeIntMap portStyles;

        public RoutingContext(LayoutGraph graph, Collection candidates) {
            this.graph = graph;
            this.candidates = candidates;
        }

        public LayoutGraph getGraph() { return graph; }

        public Collection getCandidates() { return candidates; }

        /**
         * The map is created on the first request and then reused for the rest of the run.
         */
        public NodeIntMap getPortStyleMap() {
            if (portStyles == null) portStyles = graph.createNodeMap();
            return portStyles;
        }
    }
}
