package app.layout;

import app.graph.LabelLayouter;
import app.graph.LayoutGraph;

/** Two layouters that run one after the other on the same graph, such as a node layouter and an edge router. */
public class GroupedLabelLayouter implements LabelLayouter {
    private final LabelLayouter first, second;

    public GroupedLabelLayouter(LabelLayouter first, LabelLayouter second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Both must accept the graph, since both run on it.
     */
    public boolean accepts(LayoutGraph graph) { return first.accepts(graph) && second.accepts(graph); }

    public void layoutGraph(LayoutGraph graph) {
        // Order matters: the second layouter works on the graph as the first one left it.
        first.layoutGraph(graph);
        second.layoutGraph(graph);
    }
}
