package com.welneria.framework.gui.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The renderer of a searchable column of a filter tree table: it draws through the column's own
 * renderer and has it mark the found text in the row that the table's quick search found.
 */
public class HighlightRenderer implements TableCellRenderer {
    private final HighlightableRenderer renderer;

    public HighlightRenderer(HighlightableRenderer renderer) {
        this.renderer = renderer;
    }

    public HighlightableRenderer getRenderer() {
        return renderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Set on every call, and set to null outside a FilterTreeTable, because one wrapped
        // renderer draws every cell of the column and a mark left from the previous row would show
        // here.
        renderer.setSearchHighlight(table instanceof FilterTreeTable ? ((FilterTreeTable) table).getHighlightText(row) : null);
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
