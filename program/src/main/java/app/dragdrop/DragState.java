package app.dragdrop;

import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeList2;

/**
 * The state of a label drag: the view hears of the node or edge that is about to change (so it
 * can be undone), and the canvas repaints as the label moves.
 */
public class DragState {
    private GraphCanvas canvas;

    /** The node whose label is dragged is about to change; {@link #finishNode} ends the change. */
    public void prepareNode(GraphView graph, Node2 node) {
        // Opens a change that finishNode closes. The node's state is saved before the label moves,
        // so the move can be undone.
        graph.beginChange();
        graph.saveNodeState(new NodeList2(node).nodes());
    }

    /**
     * Must follow prepareNode, which leaves the change open.
     */
    public void finishNode(GraphView graph, Node2 node) { graph.endChange(); }

    /** The edge whose label is dragged is about to change. */
    public void prepareEdge(GraphView graph, Edge edge) {
        // Here the change is opened and closed at once, so edges have no finish call.
        graph.beginChange();
        graph.saveEdgeState(new EdgeList(edge).edges());
        graph.endChange();
    }

    /** The drag of the handle on the canvas begins. */
    public void begin(GraphCanvas canvas, Handle handle) {
        this.canvas = canvas;
    }

    /** The label moved: the view and the canvas show it. */
    public void update(GraphView graph) {
        graph.updateViews();
        // The canvas is repainted only between begin() and dispose().
        if (canvas != null) canvas.updateView();
    }

    public void dispose() {
        canvas = null;
    }
}
