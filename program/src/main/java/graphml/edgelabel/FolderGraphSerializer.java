package graphml.edgelabel;

import app.base.Digraph;
import app.base.Node2;
import app.dragdrop.hierarchy.HierarchyManager;

/**
 * Tells the GraphML writer the group structure of a graph view: each node is written in the
 * nested graph of its parent group node.
 */
public class FolderGraphSerializer implements graphml.io.output.HierarchyWriter {
    private final HierarchyManager hierarchy;
    private final Digraph graph;

    public FolderGraphSerializer(HierarchyManager hierarchy, Digraph graph) {
        this.hierarchy = hierarchy;
        this.graph = graph;
    }

    public Node2 getParentNode(Node2 node) {
        // Nodes of any other graph get null, so only this graph's nodes take their parent from the
        // hierarchy.
        return node.graph() == graph ? hierarchy.getParentNode(node) : null;
    }
}
