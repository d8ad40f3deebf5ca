package app.graph;

/** A layouter: it computes new coordinates for the nodes and edges of a layout graph. */
public interface LabelLayouter {
    /** Data keys that layouters read: node and edge labels, the selected nodes and edges, groups, node ids. */
    Object NODE_LABEL_KEY = "LabelLayouter.NODE_LABEL_KEY", EDGE_LABEL_KEY = "LabelLayouter.EDGE_LABEL_KEY";
    Object NODE_SELECTION_KEY = "LabelLayouter.NODE_SELECTION_KEY", EDGE_SELECTION_KEY = "LabelLayouter.EDGE_SELECTION_KEY";
    /**
     * The same object as NODE_SELECTION_KEY, so data under one is found under the other. These
     * string keys differ from LabelLayoutKey's keys of the same names.
     */
    Object DEFAULT_PROVIDER_KEY = NODE_SELECTION_KEY;
    Object GROUP_KEY = "LabelLayouter.GROUP_KEY", NODE_ID_KEY = "LabelLayouter.NODE_ID_KEY";

    /** True when this layouter can lay out the graph. */
    boolean accepts(LayoutGraph graph);

    /** Lays out the graph: its nodes and edges get new coordinates. */
    void layoutGraph(LayoutGraph graph);
}
