package com.zendeno.frontend.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The footer of a table: one row under the table's columns (it shares their column model) that
 * shows the sortable model's totals, "Total:" in the label column.
 */
public class NodeKey {
    private final TableHost<?, ?> host;
    private final JTable footer;

    public NodeKey(TableHost<?, ?> host, JTable table) {
        this.host = host;
        // The footer shares the table's column model, so column widths, order and hidden columns
        // follow the table.
        footer = new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return 1;
            }

            public int getColumnCount() {
                // Columns and values come from the host's active model on every call, so a change
                // of model shows without rebuilding the footer.
                return getModel() == null ? 0 : getModel().getColumnCount();
            }

            public Object getValueAt(int row, int column) {
                // The row argument is ignored, since the only row is the totals.
                return getModel() == null ? null : getModel().getCellDisplayValue(column);
            }
        }, table.getColumnModel());
        footer.setFocusable(false);
        footer.setRowSelectionAllowed(false);
        footer.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
                // Selection and focus are forced off, so the totals row never looks selected.
                super.getTableCellRendererComponent(t, value, false, false, row, column);
                setFont(getFont().deriveFont(Font.BOLD));
                setBackground(new Color(0xF0, 0xF0, 0xF0));
                // Numbers align to the trailing edge like the number columns above them; other
                // values align to the leading edge.
                setHorizontalAlignment(value instanceof Number ? TRAILING : LEADING);
                return this;
            }
        });
    }

    private SortableTableModel<?> getModel() {
        Object model = host.getActiveModel();
        // An active model that is not sortable leaves the footer empty.
        return model instanceof SortableTableModel ? (SortableTableModel<?>) model : null;
    }

    public JComponent getComponent() {
        return footer;
    }

    /** The text of the footer's cell in the model column. */
    public String getText(int column) {
        // Takes a model column index, not a view position.
        Object value = getModel() == null ? null : getModel().getCellDisplayValue(column);
        return value == null ? "" : value.toString();
    }

    public void repaint() {
        footer.repaint();
    }
}
