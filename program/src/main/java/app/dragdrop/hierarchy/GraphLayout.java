package app.dragdrop.hierarchy;

import app.base.Digraph;
import app.base.Node2;
import app.base.NodeCursor;

/** The group structure of a graph: each node's parent group (null at the top) and children. */
public interface GraphLayout {

    Node2 getParent(Node2 node);

    /** The nodes whose parent is the given one; null gives the nodes at the top. */
    NodeCursor getChildren(Node2 node);

    boolean isGroupNode(Node2 node);

    /** The group structure of the graph; null if it has none. */
    static GraphLayout forGraph(Digraph graph) { return HierarchyManager.of(graph); }
}
