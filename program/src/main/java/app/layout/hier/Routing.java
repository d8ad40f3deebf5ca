package app.layout.hier;

import app.base.Digraph;
import app.base.Edge;
import app.base.Provider;
import app.geom.Path;
import app.graph.LabelLayoutKey;
import app.graph.LabelPlacementInfo;
import app.graph.LayoutGraph;

/** What the self-loop router reads of a graph: its edges' labels and directions. */
final class Routing {
    private final Provider labels;

    private Routing(Provider labels) {
        this.labels = labels;
    }

    /**
     * Without label layout data the provider is null, and getLabelInfos then gives null for every
     * edge.
     */
    static Routing of(Digraph graph) { return new Routing(graph.getProvider(LabelLayoutKey.KEY)); }

    /** The edge's labels as the label layouters are told of them, or null. */
    LabelPlacementInfo[] getLabelInfos(LayoutGraph graph, Edge edge) { return labels == null ? null : (LabelPlacementInfo[]) labels.get(edge); }

    /** Whether the edge runs against the layering, so its path is walked from its target. */
    boolean isReversed(Edge edge, Path path, GraphMapper mapper) { return mapper.getEdgeInfo(edge).isReversed(); }
}
