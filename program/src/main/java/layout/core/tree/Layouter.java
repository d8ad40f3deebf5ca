package layout.core.tree;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assigns the ports of a tree whose edges point from parent to child and that is drawn top down:
 * each edge from a parent starts on the parent's bottom border and ends on the child's top border.
 * Where on the border is told by the rule ({@link Attribute}) that the graph gives each node, read
 * through the provider under {@link #VALUE_MAPPER_KEY} (else the node map under
 * {@link #NODE_MAP_KEY}); rules added to the layouter hold for the nodes whose own rule says
 * nothing about that side. Without any rule the edge from the parent ends in the middle of the top
 * border and the edges to the children spread evenly over the bottom border.
 */
public class Layouter implements LabelLayouter {

    /** The key of the node map that holds each node's rule. */
    public static final Object NODE_MAP_KEY = "layout.core.tree.Layouter.NODE_MAP_KEY";

    /** The key of the provider that gives each node's rule (or its value). */
    public static final Object VALUE_MAPPER_KEY = "layout.core.tree.Layouter.VALUE_MAPPER_KEY";

    private final List<Attribute> defaults = new ArrayList<>();

    /** Adds a rule that holds for every node whose own rule does not cover its side. */
    public void add(Attribute attribute) {
        defaults.add(attribute);
    }

    public boolean accepts(LayoutGraph graph) {
        return true;
    }

    public void layoutGraph(LayoutGraph graph) {
        layout(graph);
    }

    public void layout(LayoutGraph graph) {
        // The provider comes first; the node map is read only when the graph has no provider.
        Provider values = graph.getProvider(VALUE_MAPPER_KEY);
        if (values == null) {
            values = graph.getProvider(NODE_MAP_KEY);
        }
        Map<Node2, Integer> depth = depths(graph);
        Map<Node2, Attribute> rules = new HashMap<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.advance()) {
            // A value that is not an Attribute, null included, leaves the node to the defaults.
            Object v = values == null ? null : values.get(nc.node());
            if (v instanceof Attribute) {
                rules.put(nc.node(), (Attribute) v);
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.advance()) {
            Node2 n = nc.node();
            NodeBounds2 b = graph.getNodeLayout(n);
            // A node that no root reaches, as on a cycle, counts as level 0.
            int level = depth.getOrDefault(n, 0);
            Attribute own = rules.get(n);
            // Only the first in-edge gets a port.
            Edge in = n.firstInEdge();
            if (in != null) {
                // Points are relative to the node center: y of -height / 2 is the top border.
                graph.setTargetPoint(in, new Point2D2(inputOffset(pick(own, level, true), in, b.getWidth()), -b.getHeight() / 2));
            }
            List<Edge> out = new ArrayList<>();
            for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.advance()) {
                out.add(ec.edge());
            }
            Attribute rule = pick(own, level, false);
            // Sorting runs before the offsets, so port i goes to the i-th edge in sorted order.
            if (rule instanceof Sorting) {
                out = sort(out, (Sorting) rule, rules);
            }
            double[] offsets = outputOffsets(rule, out.size(), b.getWidth());
            for (int i = 0; i < out.size(); i++) {
                graph.setSourcePoint(out.get(i), new Point2D2(offsets[i], b.getHeight() / 2));
            }
        }
    }

    /** The rule for one side of a node at the level: its own if it covers the side, else the first default that does. */
    private Attribute pick(Attribute own, int level, boolean input) {
        // The node's own rule wins; otherwise defaults are tried in the order they were added.
        if (covers(own, level, input)) {
            return own;
        }
        for (Attribute a : defaults) {
            if (covers(a, level, input)) {
                return a;
            }
        }
        return null;
    }

    private static boolean covers(Attribute a, int level, boolean input) {
        if (a instanceof Sorting) {
            // A Sorting always covers the output side, and the input side only with a location
            // other than NONE.
            return !input || ((Sorting) a).getLocation() != PortAttribute.Location.NONE;
        }
        // A Placement covers neither side for nodes above its level.
        if (a instanceof Placement && level < ((Placement) a).getLevel()) {
            return false;
        }
        if (a instanceof PortAttribute) {
            return (((PortAttribute) a).getSide() == PortAttribute.Side.INPUT) == input;
        }
        // An EdgeAttribute covers only the output side; any other type covers nothing.
        return a instanceof EdgeAttribute && !input;
    }

    private static double inputOffset(Attribute rule, Edge in, double width) {
        if (rule instanceof Sorting) {
            // The input side has one port: index 0 of 1, so NONE gives -w / 2 + w / 2 = 0, the
            // middle.
            return PortAttribute.offset(((Sorting) rule).getLocation(), 0, 1, width);
        }
        if (rule instanceof PortPosition) {
            return PortAttribute.offset(((PortPosition) rule).getLocation(), 0, 1, width);
        }
        if (rule instanceof Placement) {
            Placement p = (Placement) rule;
            Node2 parent = in.source();
            // An only child is its parent's first out-edge, so it takes the first location.
            if (in == parent.firstOutEdge()) {
                return PortAttribute.offset(p.getFirst(), 0, 1, width);
            }
            if (in == parent.lastOutEdge()) {
                return PortAttribute.offset(p.getLast(), 0, 1, width);
            }
        }
        return 0;
    }

    private static double[] outputOffsets(Attribute rule, int count, double width) {
        // Filled only on the PortAttribute path; an EdgeAttribute returns its own array.
        double[] offsets = new double[count];
        if (rule instanceof EdgeAttribute) {
            return ((EdgeAttribute) rule).offsets(count, width);
        }
        for (int i = 0; i < count; i++) {
            PortAttribute.Location location = PortAttribute.Location.NONE;
            if (rule instanceof PortPosition) {
                location = ((PortPosition) rule).getLocation();
            } else if (rule instanceof Placement) {
                Placement p = (Placement) rule;
                // With a single port, i == 0 applies, so it takes the first location.
                if (i == 0 || i == count - 1) {
                    location = i == 0 ? p.getFirst() : p.getLast();
                } else {
                    double a = PortAttribute.offset(p.getFirst(), 0, 1, width), b = PortAttribute.offset(p.getLast(), 0, 1, width);
                    // Inner ports lie evenly between the two ends: width 60, FIRST and LAST, 4
                    // ports give -30, -10, 10, 30.
                    offsets[i] = a + (b - a) * i / (count - 1);
                    continue;
                }
            }
            // With no rule the location is NONE: width 60 and 2 ports give -10 and 10.
            offsets[i] = PortAttribute.offset(location, i, count, width);
        }
        return offsets;
    }

    private static List<Edge> sort(List<Edge> out, Sorting sorting, Map<Node2, Attribute> rules) {
        List<Edge> sorted = new ArrayList<>();
        for (Attribute group : new Attribute[] {sorting.getFirst(), sorting.getSecond()}) {
            for (Edge e : out) {
                // Groups match a child's own rule by identity; a null group takes the children
                // that have no rule.
                if (!sorted.contains(e) && rules.get(e.target()) == group) {
                    sorted.add(e);
                }
            }
        }
        // The other edges keep their order, after both groups.
        for (Edge e : out) {
            if (!sorted.contains(e)) {
                sorted.add(e);
            }
        }
        return sorted;
    }

    /** Each node's distance from a root (a node without in-edges), counted in edges. */
    private static Map<Node2, Integer> depths(LayoutGraph graph) {
        // Breadth first from every root: the first visit gives a node its shortest depth, and
        // nodes no root reaches are left out.
        Map<Node2, Integer> depth = new HashMap<>();
        ArrayDeque<Node2> queue = new ArrayDeque<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.advance()) {
            if (nc.node().inDegree() == 0) {
                depth.put(nc.node(), 0);
                queue.add(nc.node());
            }
        }
        while (!queue.isEmpty()) {
            Node2 n = queue.poll();
            for (Edge e = n.firstOutEdge(); e != null; e = e.nextEdge()) {
                if (!depth.containsKey(e.target())) {
                    depth.put(e.target(), depth.get(n) + 1);
                    queue.add(e.target());
                }
            }
        }
        return depth;
    }
}
