package com.zendeno.frontend.views.profiling.table.render;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a table cell's value right-aligned over a bar whose length in pixels the row sets
 * ({@link #setBarLength(int)}).
 */
public class ValueBarRenderer extends DefaultTableCellRenderer {
    private static final Color BAR_COLOR = new Color(0xE0, 0xE8, 0xF8);
    private int barLength;

    public ValueBarRenderer() {
        setHorizontalAlignment(RIGHT);
    }

    /**
     * The length stays until set again, so it has to be set for each row drawn.
     */
    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Clamped to the cell: a negative length draws no bar, a longer one stops at the edge.
        int length = Math.max(0, Math.min(barLength, getWidth()));
        if (length > 0) {
            g.setColor(BAR_COLOR);
            g.fillRect(0, 1, length, getHeight() - 2);
        }
        // The bar is drawn first, then the base class draws the value.
        super.paintComponent(g);
    }
}
