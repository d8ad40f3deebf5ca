package app.layout.hier;

import app.base.Edge;
import app.base.Node2;

public interface GraphMapper {
    /**
     * Maps graph elements to their layout data.
     */
    LayoutContext getNodeInfo(Node2 node);

    LayoutEntity getEdgeInfo(Edge edge);
}
