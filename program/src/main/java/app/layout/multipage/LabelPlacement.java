package app.layout.multipage;

import app.graph.EdgeLabel;

/** What the multi-page layouter knows of a node's label: the label and the id of the input label it stands for. */
public interface LabelPlacement {
    /**
     * The label on the page; getKey links it to the input label.
     */
    EdgeLabel getLabel();

    /** The input label's id (under {@link MultiPageLayouter#NODE_LABEL_ID_DPKEY}). */
    Object getKey();
}
