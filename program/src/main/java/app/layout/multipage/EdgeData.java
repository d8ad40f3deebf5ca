package app.layout.multipage;

import app.base.Edge;

/** What the multi-page layouter knows of an edge: the input edge it stands for, its id and its kind. */
public interface EdgeData {
    /** An input edge, or its copy on the page that holds both its ends. */
    byte KIND_NORMAL = 0;
    /** The half of an edge between one of its nodes and the connector node that stands for the other end, on another page. */
    byte KIND_CONNECTOR = 1;

    /** The input edge. */
    Edge getOwnerEdge();

    /** The input edge's id (under {@link MultiPageLayouter#EDGE_ID_DPKEY}). */
    Object getKey();

    /**
     * KIND_NORMAL when the owner edge has both ends on this page, KIND_CONNECTOR when it leads to
     * a connector node.
     */
    byte getKind();
}
