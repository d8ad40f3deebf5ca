package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Stand-in for the commercial JIDE grid's tree column renderer (jide-oss lacks it): puts the
 * component of the column's own renderer into a {@link TreeExpandablePanel}, which indents it and
 * draws the expand handle.
 */
public class TreeTableCellRenderer implements TableCellRenderer {
    private TableCellRenderer actualCellRenderer;
    private TreeExpandablePanel panel;

    public TableCellRenderer getActualCellRenderer() {
        return actualCellRenderer;
    }

    public void setActualCellRenderer(TableCellRenderer actualCellRenderer) {
        this.actualCellRenderer = actualCellRenderer;
    }

    protected TreeExpandablePanel createTreeExpandablePanel(TreeTable table) {
        return new TreeExpandablePanel(table);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        TableCellRenderer actual = actualCellRenderer != null ? actualCellRenderer : table.getDefaultRenderer(Object.class);
        Component component = actual.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!(table instanceof TreeTable)) {
            return component;
        }
        if (panel == null) {
            panel = createTreeExpandablePanel((TreeTable) table);
        }
        panel.configure(row, component);
        return panel;
    }
}
