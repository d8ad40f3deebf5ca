package com.zendeno.frontend.views.analysis.render;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that leaves its cells blank (with the row's background and selection), for
 * a column whose values another renderer draws, such as the value column of a tree table whose tree
 * renderer shows the values in the node's label.
 */
@SuppressWarnings("serial")
public class EmptyCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The value is replaced by null, so the cell shows no text while the superclass still
        // applies the selection and focus colors.
        return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }
}
