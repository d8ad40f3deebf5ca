package app.editor.select;

import app.base.Node2;
import app.dragdrop.GraphCanvas;
import app.dragdrop.GraphElement;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import app.editor.PointerEvent;

/**
 * The base of the editors for table nodes ({@link Way}) on a canvas: {@link #hasHitUnder} finds
 * the table at an event's point and keeps it in {@link #hitWay}; {@link #view} is the canvas.
 */
public abstract class BaseTool {
    protected GraphCanvas view;
    protected Way hitWay;

    protected BaseTool() {
    }

    /** The canvas whose tables the tool edits. */
    public void setView(GraphCanvas view) { this.view = view; }

    /** Whether a table node lies under the event's point; it becomes {@link #hitWay}. */
    protected boolean hasHitUnder(PointerEvent e) {
        // Cleared first, so a miss never leaves the table from an earlier hit.
        hitWay = null;
        if (view == null) return false;
        Node2 node = hitNode(HitDetector.detect(view, e.getX(), e.getY()));
        // With no node under the point, no component is looked up.
        NodeComponent owner = node == null ? null : hitNodeOwner(view.getGraphView(), node);
        // Only a node shown by a Way counts as a hit.
        if (owner instanceof Way) hitWay = (Way) owner;
        return hitWay != null;
    }

    protected Node2 hitNode(GraphElement hit) { return hit.getHitNode(); }

    /** The component (realizer) that shows the node. */
    protected static NodeComponent hitNodeOwner(GraphView graph, Node2 node) { return graph.getRealizer(node); }

    /**
     * Whether (x, y) lies in the header of the column or row (within 2 units of it when snapping),
     * so that the click selects it.
     */
    protected boolean selectSideHit(Way way, Way.Part part, double x, double y, boolean snapping) {
        // Allows a tolerance of 2 when snapping and none otherwise.
        return part.headerContains(x, y, snapping ? 2 : 0);
    }

    /** Ends the current edit. */
    protected void finish() { reset(); }

    /**
     * Package-private; subclasses end an edit through finish().
     */
    void reset() { hitWay = null; }

    /** Finds the parts of a graph at a point of a canvas. */
    protected static final class HitDetector {
        private HitDetector() {
        }

        /** The nodes at the world point, topmost first. */
        public static GraphElement detect(GraphCanvas view, double x, double y) { return view.getHitInfo(x, y, 1, true); }
    }
}
