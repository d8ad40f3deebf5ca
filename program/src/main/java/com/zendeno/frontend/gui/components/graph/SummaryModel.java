package com.zendeno.frontend.gui.components.graph;

import com.welneria.framework.gui.grid.HighlightableRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Draws a history row: one pixel wide bar a time slot in the color the subclass gives for the row
 * at that slot, the last slot at the right edge. The bars fill the band from {@link #BAR_TOP} down,
 * {@link #BAR_HEIGHT} pixels tall, that the mouse handler reacts in.
 */
@SuppressWarnings("serial")
public abstract class SummaryModel extends JComponent implements HighlightableRenderer {
    public static final int BAR_TOP = 6;
    public static final int BAR_HEIGHT = 8;

    private Object row;
    private Color background;

    /** The slot drawn at the right edge. */
    protected abstract int getLastSlot();

    /** The color of the row at the slot, null where nothing is drawn. */
    protected abstract Color getColor(Object row, int slot);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // One renderer serves every cell, so each call replaces the row and background that the
        // next paint uses.
        this.row = value;
        background = isSelected ? table.getSelectionBackground() : table.getBackground();
        return this;
    }

    @Override
    public void setSearchHighlight(String text) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The whole cell is filled first, so slots without a color show the table or selection
        // background.
        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (row == null) {
            return;
        }
        // The column at x shows slot lastSlot - (width - 1 - x). With width 100 and lastSlot 500,
        // x 99 draws slot 500 and x 0 draws slot 401. getColor is asked for slots down to lastSlot
        // - width + 1, which is negative when lastSlot is less than width - 1.
        int lastSlot = getLastSlot();
        for (int x = getWidth() - 1; x >= 0; x--) {
            Color color = getColor(row, lastSlot - (getWidth() - 1 - x));
            if (color != null) {
                g.setColor(color);
                g.fillRect(x, BAR_TOP, 1, BAR_HEIGHT);
            }
        }
    }
}
