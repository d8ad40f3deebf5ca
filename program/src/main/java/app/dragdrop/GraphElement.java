package app.dragdrop;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parts of a graph view found at a point (a hit test): nodes, edges, bends, labels and ports
 * whose area holds the point, in the order they were tested, or only the first one found.
 */
public class GraphElement {
    /** The kinds of parts, in the order a hit test may take them. */
    public static final int NODE = 0, EDGE = 1, BEND = 2, NODE_LABEL = 3, EDGE_LABEL = 4, PORT = 5;

    /**
     * Holds every part that passed the test, of any kind, in the order tested.
     */
    private final BendList hits = new BendList();

    /** Tests the given candidates (nodes, edges, bends, labels, ports, shapes) at (x, y). */
    public GraphElement(GraphView graph, Iterator candidates, double x, double y, boolean firstOnly) {
        // With firstOnly the loop stops at the first hit; otherwise every candidate is tested.
        while (candidates.hasNext() && !(firstOnly && !hits.isEmpty())) {
            Object o = candidates.next();
            if (hit(graph, o, x, y)) hits.add(o);
        }
    }

    /**
     * Tests the parts of the graph at (x, y), kind by kind in the given order ({@link #NODE} …);
     * nodes are taken topmost (last created) first; other codes add nothing.
     */
    public GraphElement(GraphView graph, double x, double y, boolean firstOnly, int... order) {
        this(graph, candidates(graph, order).iterator(), x, y, firstOnly);
    }

    /**
     * Builds the candidates kind by kind in the given order, so a kind listed earlier is found
     * first; an order may repeat a kind.
     */
    static List<Object> candidates(GraphView graph, int[] order) {
        List<Object> c = new ArrayList<>();
        for (int kind : order) {
            // Index where this kind's block starts, so each node is inserted at the front of that
            // block.
            int top = c.size();
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                NodeComponent r = graph.getNodeRealizer(nc.node());
                // Inserting at the block start reverses the nodes, so the last created node, drawn
                // on top, is tested first.
                if (kind == NODE) c.add(top, nc.node());
                if (kind == NODE_LABEL) for (int i = 0; i < r.labelCount(); i++) c.add(r.getLabel(i));
                if (kind == PORT) for (int i = 0; i < r.portCount(); i++) c.add(r.getPort(i));
            }
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                EdgeComponent r = graph.getEdgeRealizer(ec.edge());
                if (kind == EDGE) c.add(ec.edge());
                if (kind == BEND) for (int i = 0; i < r.bendCount(); i++) c.add(r.getBend(i));
                if (kind == EDGE_LABEL) for (int i = 0; i < r.labelCount(); i++) c.add(r.getLabel(i));
            }
        }
        return c;
    }

    /**
     * Anything other than the listed part types or a Shape is never hit.
     */
    private static boolean hit(GraphView graph, Object o, double x, double y) {
        if (o instanceof Node2) return graph.getNodeRealizer((Node2) o).contains(x, y);
        if (o instanceof Edge) return graph.getEdgeRealizer((Edge) o).contains(x, y);
        if (o instanceof Bend) return ((Bend) o).contains(x, y);
        if (o instanceof Label) return ((Label) o).contains(x, y);
        if (o instanceof NodePort) return ((NodePort) o).contains(x, y);
        return o instanceof Shape && ((Shape) o).contains(x, y);
    }

    /** All parts found. */
    public Cursor2 cursor() { return hits.cursor(); }

    /** The first part found; null if none. */
    public Object getHitElement() { return hits.isEmpty() ? null : hits.first(); }

    public Node2 getHitNode() { return (Node2) first(Node2.class); }

    public Edge getHitEdge() { return (Edge) first(Edge.class); }

    public Bend getHitBend() { return (Bend) first(Bend.class); }

    public Label getHitLabel() { return (Label) first(Label.class); }

    public NodePort getHitPort() { return (NodePort) first(NodePort.class); }

    /**
     * Returns the earliest hit of the type, so the order of kinds given to the constructor decides
     * which part wins.
     */
    private Object first(Class<?> type) {
        for (Iterator it = hits.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (type.isInstance(o)) return o;
        }
        return null;
    }

    public boolean hasHitNodes() { return getHitNode() != null; }

    /**
     * Same as hasHitNodes.
     */
    public boolean hasNodes() { return hasHitNodes(); }

    /** The nodes found. */
    public Cursor2 getNodes() {
        NodeList2 nodes = new NodeList2();
        for (Iterator it = hits.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Node2) nodes.add(o);
        }
        return nodes.nodes();
    }
}
