package com.welneria.framework.gui;

import com.welneria.framework.gui.quicksearch.SearchCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Table cell renderers that draw a value by a property of it rather than by its text.
 */
public final class Renderers {
    private Renderers() {
    }

    /**
     * Draws the color of a value as a marker ({@link ColorMarker}): a solid line for a highlighted
     * value, a dashed one for the others, and the value's text (none by default) beside it.
     */
    public abstract static class ColorRenderer extends SearchCellRenderer {
        protected abstract Color getColor(Object value);

        protected abstract boolean isHighlighted(Object value);

        protected String getText(Object value) {
            return "";
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            setHorizontalAlignment(SwingConstants.LEADING);
            if (value == null) {
                setIcon(null);
                setText("");
            } else {
                ColorMarker marker = new ColorMarker(getColor(value), null);
                marker.setDashed(!isHighlighted(value));
                setIcon(marker);
                setText(getText(value));
            }
            return this;
        }
    }
}
