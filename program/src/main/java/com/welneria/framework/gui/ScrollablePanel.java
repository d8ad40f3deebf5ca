package com.welneria.framework.gui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/** A panel in a scroll pane that takes the viewport's width, so it scrolls only vertically. */
public class ScrollablePanel extends JPanel implements Scrollable {

    public ScrollablePanel() {
    }

    public ScrollablePanel(LayoutManager layout) {
        super(layout);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Each scroll step moves 16 pixels.
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A page step moves one visible height (or width), at least 16 pixels.
        return Math.max(16, orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width);
    }

    public boolean getScrollableTracksViewportWidth() {
        // Content is fitted to the viewport's width, so no horizontal scroll bar appears.
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
