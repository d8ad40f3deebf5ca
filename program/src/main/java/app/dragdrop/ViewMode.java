package app.dragdrop;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.util.NodeFilter;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Set;

/**
 * A way of handling the mouse on a {@link GraphCanvas}: the canvas hands the component's mouse
 * events to its active modes. By default a mode turns the press, drag and release of a button into
 * calls of {@link #beginResize}, {@link #continueResize} and {@link #endResize} at the world point
 * of the event; {@link #lastEvent} is the event being handled.
 */
public class ViewMode implements MouseListener, MouseMotionListener {
    protected GraphCanvas canvas;
    protected MouseEvent lastEvent;
    private boolean active, editing;
    /**
     * An old-style mask, to test against getModifiers(), not the extended modifiers that
     * PointerEvent keeps.
     */
    private int proportionModifierMask = InputEvent.SHIFT_MASK;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public ViewMode() {
    }

    public ViewMode(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    /** Attaches the mode to a canvas (when the canvas or a parent mode takes it on). */
    protected void setCanvas(GraphCanvas canvas) { this.canvas = canvas; }

    /**
     * Needs a canvas; call only after one is attached.
     */
    public GraphView getGraphView() { return canvas.getGraph(); }

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    /** Whether the mode is in the middle of a change (a resize, a drag). */
    public boolean isEditing() { return editing; }

    public void setEditing(boolean editing) { this.editing = editing; }

    /** Forgets the event being handled. */
    public void clearState() { lastEvent = null; }

    /** The modifiers with which a resize keeps the node's proportions. */
    public int getProportionModifierMask() { return proportionModifierMask; }

    public void setProportionModifierMask(int mask) { proportionModifierMask = mask; }

    /** The coordinate moved to the canvas grid when the canvas is in grid mode. */
    public double snapX(double x) { return snap(x); }

    public double snapY(double y) { return snap(y); }

    /**
     * Without a canvas or outside grid mode the value stays. Example: resolution 10 moves 23 to 20
     * and 26 to 30; rint rounds halves to even, so 25 goes to 20 and 35 to 40.
     */
    private double snap(double v) {
        if (canvas == null || !canvas.isGridMode()) return v;
        double r = canvas.getGridResolution();
        return Math.rint(v / r) * r;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) { changes.addPropertyChangeListener(listener); }

    /**
     * PropertyChangeSupport sends nothing when the old and new values are equal.
     */
    protected void firePropertyChange(String property, int oldValue, int newValue) {
        changes.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * Turns the event's pixel position into graph coordinates through the canvas.
     */
    protected double worldX(MouseEvent e) { return canvas.toWorldX(e.getX()); }

    protected double worldY(MouseEvent e) { return canvas.toWorldY(e.getY()); }

    // ---- the mouse

    public void mousePressed(MouseEvent e) {
        // Stored before the hook runs, so the hook can read this event's button and modifiers.
        lastEvent = e;
        beginResize(worldX(e), worldY(e));
    }

    public void mouseDragged(MouseEvent e) {
        lastEvent = e;
        continueResize(worldX(e), worldY(e));
    }

    public void mouseReleased(MouseEvent e) {
        lastEvent = e;
        endResize(worldX(e), worldY(e));
    }

    /**
     * Clicks, entering, leaving and plain moves do nothing here; a subclass overrides what it
     * needs.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    /** A button was pressed at the world point (x, y). */
    public void beginResize(double x, double y) {
    }

    /** The mouse was dragged to (x, y). */
    public void continueResize(double x, double y) {
    }

    /** The button was released at (x, y). */
    public void endResize(double x, double y) {
    }

    // ---- helpers of the modes that change node sizes

    /** Which edges move along when their nodes change. */
    protected static final class EdgeRules {
        private EdgeRules() {
        }

        /** An edge moves as a whole when both its nodes are selected. */
        public static boolean isMovable(Edge e, GraphView graph) {
            // An edge with only one selected end doesn't count.
            return graph.isSelected(e.source()) && graph.isSelected(e.target());
        }
    }

    /** Keeps edges fit to their nodes after the nodes changed. */
    protected static final class EdgeHelper {
        private EdgeHelper() {
        }

        /** Moves each end of the edge that lies outside its node's box back onto the box. */
        public static void relayout(EdgeComponent edge) {
            fit(edge.getSourceLocator(), edge.getSourceRealizer());
            fit(edge.getTargetLocator(), edge.getTargetRealizer());
        }

        /**
         * Clamps the end's offset, measured from the node's center, to the node's half width and
         * half height. Example: a 40x20 node moves offset (30, -4) to (20, -4).
         */
        private static void fit(EndLocator end, NodeComponent node) {
            // An end without a node component is left as it is.
            if (node == null) return;
            double hw = node.getWidth() / 2, hh = node.getHeight() / 2;
            double dx = Math.max(-hw, Math.min(hw, end.getOffsetX())), dy = Math.max(-hh, Math.min(hh, end.getOffsetY()));
            // Writes only when the offset was clamped, so an end already on the box is left alone.
            if (dx != end.getOffsetX() || dy != end.getOffsetY()) end.setOffset(dx, dy);
        }

        /**
         * The set must hold only Edge objects; each one is cast.
         */
        public static void relayoutEdges(GraphView graph, Set edges) {
            for (Iterator it = edges.iterator(); it.hasNext(); ) relayout(graph.getEdgeComponent((Edge) it.next()));
        }
    }

    /** Places the labels of an edge whose end moved. */
    protected static final class LabelPlacer {
        private LabelPlacer() {
        }

        /**
         * The end (the source end when source is set) of the edge is now at (x, y); its labels
         * follow their models, so the edge is recomputed and the canvas repaints it.
         */
        public static void place(GraphCanvas canvas, EdgeComponent edge, double x, double y, boolean source) {
            // Invalidated first so that the repaint draws the recomputed edge.
            edge.invalidate();
            canvas.updateView();
        }
    }

    /** Collects nodes of a view by filters. */
    protected static final class GraphTraversal {
        private GraphTraversal() {
        }

        /**
         * Each of the given nodes (all nodes of the view when null) that include accepts goes to
         * nodes; each other one that other accepts goes to others.
         */
        public static void collect(GraphView graph, NodeFilter include, NodeFilter other, NodeList2 nodes,
                                   NodeList2 others, NodeCursor from) {
            // A given cursor is walked from where it stands. include is asked first, so a node
            // both filters accept goes to nodes only.
            for (NodeCursor nc = from != null ? from : graph.nodes(); nc.ok(); nc.next()) {
                Node2 n = nc.node();
                if (include.accept(n)) nodes.add(n);
                else if (other.accept(n)) others.add(n);
            }
        }
    }
}
