package com.welneria.framework.gui.quicksearch;

import com.welneria.framework.gui.grid.HighlightableRenderer;

/** A cell renderer that is a component of its own, laid out where the cell is. */
public interface ComponentRenderer extends HighlightableRenderer {
    /**
     * Named as in Component, so a Component subclass satisfies these without extra code.
     */
    void setBounds(int x, int y, int width, int height);

    int getX();

    int getY();

    int getWidth();

    int getHeight();
}
