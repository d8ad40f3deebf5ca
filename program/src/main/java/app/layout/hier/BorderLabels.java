package app.layout.hier;

import app.base.Graph;
import app.base.Node2;
import app.base.Provider;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The labels that stand on the borders of a graph's nodes. A graph gives them under KEY, asked
 * with the graph itself.
 */
final class BorderLabels {
    static final Object KEY = "BorderLabels.KEY";

    private final Map<Node2, List<LabelEntry>> entries = new IdentityHashMap<>();

    static BorderLabels of(Graph graph) {
        Provider p = graph.getProvider(KEY);
        // The provider is asked with the graph itself as key. A graph without it has no border
        // labels, and collect then gives null.
        return p == null ? null : (BorderLabels) p.get(graph);
    }

    /** The node's border labels, a list of its own; null when the graph has none. */
    static ArrayList collect(Node2 node, LayoutGraph graph) {
        BorderLabels labels = of(graph);
        // A node without labels gives an empty list rather than null.
        return labels == null ? null : new ArrayList<>(labels.entries.getOrDefault(node, List.of()));
    }

    void add(Node2 node, LabelEntry entry) {
        // Entries are kept by node identity, in the order they were added.
        entries.computeIfAbsent(node, n -> new ArrayList<>()).add(entry);
    }

    /**
     * The separation that the border labels reaching over the facing sides of two neighbours ask
     * for: how far the labels of left reach past its right end plus how far those of right reach
     * past its left end, each with its least distance.
     */
    double computeCrossingCost(LayoutGraph graph, GraphMapper mapper, Node2 left, Node2 right) {
        return overhang(graph, left, true) + overhang(graph, right, false);
    }

    private double overhang(LayoutGraph graph, Node2 node, boolean atEnd) {
        double reach = 0;
        // A missing neighbour asks for no room.
        if (node != null) {
            double length = graph.getWidth(node);
            for (LabelEntry e : entries.getOrDefault(node, List.of())) {
                double start = e.getSide().getCoordinate() - e.getLeadGap(), end = start + e.getSpan().getLength();
                // Example: width 40, label start -5 and length 50 give an end of 45, so the label
                // reaches 5 past either side, plus its least distance. The result never drops
                // below 0.
                reach = Math.max(reach, (atEnd ? end - length : -start) + e.getMinDistance());
            }
        }
        return reach;
    }
}
