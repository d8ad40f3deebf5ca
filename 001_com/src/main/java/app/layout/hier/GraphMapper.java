package app.layout.hier;

import app.graph.Edge;
import app.graph.Node;

public interface GraphMapper {
    /**
     * Maps graph elements to their layout data.
     */
    LayoutContext getNodeInfo(Node node);

    LayoutEntity getEdgeInfo(Edge edge);
}
