package app.layout.multipage;

import app.base.BendList;
import app.base.Edge;
import app.base.Node2;

/**
 * Makes the nodes and edges that the multi-page layouter adds to a page, in the page graph of the
 * context ({@link LayoutContext#getGraph()}); ids are those of the input elements.
 */
public interface LayoutStrategy {

    /** The half of the edge under id between a page node and a connector node ({@code forward}: from source to target). */
    Edge createEdge(LayoutContext context, Node2 source, Node2 target, Object id, boolean forward);

    /** A connector node that stands for the input node under groupId, the far end of the edges whose ids are in childInfo. */
    Node2 createGroupNode(LayoutContext context, BendList childInfo, Object groupId);
}
