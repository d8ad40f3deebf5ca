package app.layout.multipage;

import app.graph.LabelCandidate;

/** What the multi-page layouter knows of an edge's label: the label and the id of the input label it stands for. */
public interface PortData {
    /**
     * The candidate placed for this edge's label; getKey ties it back to the input label it stands
     * for.
     */
    LabelCandidate getLabel();

    /** The input label's id (under {@link MultiPageLayouter#EDGE_LABEL_ID_DPKEY}). */
    Object getKey();
}
