package app.dragdrop;

import app.base.Node2;

import java.awt.event.MouseEvent;

/**
 * A view mode that works on the parts of a graph (labels, handles) with drags: a press calls
 * {@link #beginDrag}, a drag {@link #dragAt}, a release {@link #endDrag}, each at the world point
 * of the event, which is kept in {@link #pressEvent}, {@link #dragEvent} and {@link #releaseEvent}.
 * {@link #host} is the canvas the tool works on.
 */
public class Tool extends ViewMode {
    protected GraphCanvas host;
    protected MouseEvent pressEvent, dragEvent, releaseEvent;

    public Tool() {
    }

    /**
     * The workspace's view becomes both the mode's canvas and host.
     */
    public Tool(WorkspaceHost host) {
        super(host.getView());
        this.host = host.getView();
    }

    protected void setCanvas(GraphCanvas canvas) {
        super.setCanvas(canvas);
        host = canvas;
    }

    /** The labels at the world point (x, y). */
    public HitResult hitTest(double x, double y) { return new HitResult(getGraphView(), x, y); }

    /** Called when a drag is over; the tool is no longer editing. */
    public void done() { setEditing(false); }

    public void mousePressed(MouseEvent e) {
        // lastEvent is kept alongside the per-kind event so that ViewMode sees the latest event.
        lastEvent = pressEvent = e;
        // The hooks get world coordinates, not the event's view coordinates.
        beginDrag(worldX(e), worldY(e));
    }

    public void mouseDragged(MouseEvent e) {
        lastEvent = dragEvent = e;
        dragAt(worldX(e), worldY(e));
    }

    public void mouseReleased(MouseEvent e) {
        lastEvent = releaseEvent = e;
        endDrag(worldX(e), worldY(e));
    }

    /**
     * The three drag hooks do nothing here; subclasses override the ones they need.
     */
    public void beginDrag(double x, double y) {
    }

    public void dragAt(double x, double y) {
    }

    public void endDrag(double x, double y) {
    }

    /** Shows which node a tool works on: the node is selected while it is highlighted. */
    protected static final class NodeHighlighter {
        private NodeHighlighter() {
        }

        /**
         * Highlighting changes the selection, so unhighlight deselects the node even if it was
         * selected before.
         */
        public static void highlight(GraphView graph, Node2 node) { graph.setNodeSelected(node, true); }

        public static void unhighlight(GraphView graph, Node2 node) { graph.setNodeSelected(node, false); }
    }
}
