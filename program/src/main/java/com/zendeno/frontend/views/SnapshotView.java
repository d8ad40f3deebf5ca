package com.zendeno.frontend.views;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A view of the window's snapshot that can be detached from the window; loading a session docks it
 * again and refreshes it.
 */
public class SnapshotView extends JPanel {
    private boolean detached;

    public SnapshotView() {
        super(new BorderLayout());
    }

    public boolean isDetached() {
        return detached;
    }

    /**
     * Only records the state; it neither moves nor refreshes the view.
     */
    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /** Lays out and paints the view again. */
    public void refresh() {
        // Revalidates first, so the repaint draws the new layout.
        revalidate();
        repaint();
    }
}
