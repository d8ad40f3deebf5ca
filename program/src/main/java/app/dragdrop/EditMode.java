package app.dragdrop;

import app.base.Node2;
import app.base.NodeCursor;

import java.awt.event.MouseEvent;

/**
 * The usual way of editing a graph on a canvas: a click selects the node under the mouse (with
 * shift: adds it to the selection) or clears the selection, a drag of a selected node moves the
 * selected nodes, a drag from a node that is not selected draws an edge ({@link #getCreateEdgeMode}),
 * and a press on a resize handle of a selected node resizes ({@link #getResizeMode}). While one of
 * these child modes works, it gets the mouse events.
 */
public class EditMode extends ViewMode {
    private ViewMode createEdgeMode, resizeMode, activeChild;
    private boolean editingAllowed = true, moved;
    private MouseEvent pressEvent;
    private Node2 pressNode;
    private double lastX, lastY;

    public EditMode() {
    }

    public EditMode(GraphCanvas canvas) {
        super(canvas);
    }

    /** Whether the user may change the graph (create edges, move and resize nodes). */
    public boolean isEditingAllowed() { return editingAllowed; }

    public void setEditingAllowed(boolean allowed) { editingAllowed = allowed; }

    public ViewMode getCreateEdgeMode() {
        // Made lazily without a canvas; startChild hands it the canvas each time it starts.
        if (createEdgeMode == null) createEdgeMode = new EdgeCreationMode();
        return createEdgeMode;
    }

    public ViewMode getResizeMode() {
        if (resizeMode == null) resizeMode = new ResizeNodesMode();
        return resizeMode;
    }

    /** The child mode that gets the mouse events now, or null. */
    public ViewMode getActiveChild() {
        // A child that has deactivated itself is forgotten here, so events come back to this mode.
        if (activeChild != null && !activeChild.isActive()) activeChild = null;
        return activeChild;
    }

    private void startChild(ViewMode child, MouseEvent press) {
        activeChild = child;
        // The canvas is set before activation and before the press, because a child reads its view
        // on the press.
        child.setCanvas(canvas);
        child.setActive(true);
        child.mousePressed(press);
    }

    public void mousePressed(MouseEvent e) {
        lastEvent = pressEvent = e;
        if (getActiveChild() != null) {
            activeChild.mousePressed(e);
            return;
        }
        GraphView graph = getGraphView();
        lastX = worldX(e);
        lastY = worldY(e);
        moved = false;
        if (editingAllowed) {
            for (NodeCursor nc = graph.selectedNodes(); nc.ok(); nc.next()) {
                // Any result other than 8 starts a resize; the first selected node that reports
                // one wins.
                if (graph.getRealizer(nc.node()).hitHandle(lastX, lastY) != 8) {
                    startChild(getResizeMode(), e);
                    return;
                }
            }
        }
        // Looked up even when editing is not allowed, so a click still selects.
        pressNode = canvas.getHitInfo(lastX, lastY, 1, true).getHitNode();
    }

    public void mouseDragged(MouseEvent e) {
        lastEvent = e;
        if (getActiveChild() != null) {
            activeChild.mouseDragged(e);
            return;
        }
        if (pressNode == null || !editingAllowed) return;
        GraphView graph = getGraphView();
        double x = worldX(e), y = worldY(e);
        // A drag from an unselected node hands over to edge creation, replaying the original press
        // so the edge starts at that node.
        if (!graph.isSelected(pressNode)) {
            // Cleared so this mode does not act on the node again in this gesture.
            pressNode = null;
            startChild(getCreateEdgeMode(), pressEvent);
            activeChild.mouseDragged(e);
            return;
        }
        // Moves by the distance since the previous event, so the moves add up to the whole drag.
        graph.moveNodes(graph.selectedNodes(), x - lastX, y - lastY);
        lastX = x;
        lastY = y;
        moved = true;
        canvas.updateView();
    }

    public void mouseReleased(MouseEvent e) {
        lastEvent = e;
        if (getActiveChild() != null) {
            ViewMode child = activeChild;
            child.mouseReleased(e);
            // The child is deactivated after its release, so the next press chooses afresh.
            child.setActive(false);
            activeChild = null;
            return;
        }
        GraphView graph = getGraphView();
        if (moved) {
            // After a move the selection stays as it is, and the world rectangle grows to hold the
            // moved nodes.
            canvas.updateBounds();
        } else {
            // Without shift a click replaces the selection, and a click on empty space clears it;
            // with shift, empty space keeps it.
            if (!e.isShiftDown()) graph.unselectAll();
            if (pressNode != null) graph.setSelected(pressNode, true);
        }
        pressNode = null;
        moved = false;
        canvas.updateView();
    }

    public void setActive(boolean active) {
        // A running child is deactivated too, so an edge being drawn, for example, is dropped.
        if (!active && getActiveChild() != null) activeChild.setActive(false);
        super.setActive(active);
    }
}
