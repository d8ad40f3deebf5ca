package com.zendeno.frontend.gui.components.graph;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The mouse handler of a history graph: it follows the mouse over the graph and gives the tool tip
 * of the point under it. Installed on the component the graph is seen through
 * ({@link #install}).
 */
public abstract class ZoomState extends MouseAdapter {

    private JComponent space;

    /**
     * Listens to the mouse over the component, the points taken in the coordinates of space, and
     * shows this handler's tool tips on it.
     */
    public void install(JComponent component, JComponent space) {
        // Space may be null. The points then stay in the coordinates of the component that got the
        // event.
        this.space = space;
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The conversion lets subclasses see points in the graph's coordinates even when the mouse
        // is followed on another component, such as one the graph is scrolled in.
        Point p = space == null ? e.getPoint() : SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), space);
        mouseMoved(p);
        // The tool tip is set again on every move. A null text from getToolTipText clears it.
        if (e.getComponent() instanceof JComponent) {
            ((JComponent) e.getComponent()).setToolTipText(getToolTipText(p));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // A popup the mouse moved into stays.
        if (!isPopupShowing()) {
            // Reached only when no popup of this handler is showing.
            hideTooltip();
        }
    }

    /** The mouse moved to the point, in the coordinates of the component. */
    protected void mouseMoved(Point p) {
    }

    /** The tool tip at the point, null for none. */
    public String getToolTipText(Point p) {
        return null;
    }

    /** The mouse left the graph. */
    protected void hideTooltip() {
    }

    /** Whether a popup of this handler is showing. */
    protected boolean isPopupShowing() {
        return false;
    }
}
