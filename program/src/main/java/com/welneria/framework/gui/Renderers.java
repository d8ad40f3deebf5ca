package com.welneria.framework.gui;

import com.welneria.framework.gui.quicksearch.SearchCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Table cell renderers shared by the views.
 */
public class Renderers {

    /**
     * Shows a cell's value as a color swatch: subclasses give the color of a value and whether it
     * is highlighted; a value that is not highlighted is shown plain, without the swatch.
     */
    public abstract static class ColorRenderer extends SearchCellRenderer {
        /**
         * One icon serves every cell and is recolored for each, as cells are painted one at a
         * time.
         */
        private final ColorIcon icon = new ColorIcon(Color.WHITE, Color.GRAY);

        protected abstract Color getColor(Object value);

        protected abstract boolean isHighlighted(Object value);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Clears the text that super set, so the cell shows only the swatch or nothing.
            setText("");
            // A null value is never highlighted, and getColor is asked only for highlighted
            // values.
            if (value != null && isHighlighted(value)) {
                icon.setColor(getColor(value));
                setIcon(icon);
            } else {
                setIcon(null);
            }
            return this;
        }
    }
}
