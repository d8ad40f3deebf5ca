package app.dragdrop.hierarchy;

import app.base.Edge;
import app.base.Node2;

import java.util.Map;

/** Tells which edges of a grouped graph cross the border of a group, and their real ends. */
public interface GroupingManager {

    /**
     * True when the edge crosses the border of a group.
     */
    boolean isInterEdge(Edge edge);

    Node2 getRealSource(Edge edge);

    Node2 getRealTarget(Edge edge);

    /** Data kept for the edge, by key. */
    Map getInterEdgeData(Edge edge);
}
