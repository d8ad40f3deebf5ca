package app.dragdrop;

import app.base.Node2;

/** Small operations on graph views. */
public final class ViewSupport {

    private ViewSupport() {
    }

    /**
     * Marks the node selected in the given view.
     */
    public static void selectNode(GraphView graph, Node2 node) { graph.setNodeSelected(node, true); }
}
