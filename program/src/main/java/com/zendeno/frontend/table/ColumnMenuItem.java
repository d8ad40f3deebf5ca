package com.zendeno.frontend.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The "Columns" menu of a table view: one check box a column of the model; unchecking one takes
 * its column out of the table, checking it puts it back at its place. The last shown column stays.
 */
@SuppressWarnings("serial")
public class ColumnMenuItem extends JMenu {
    private final TableHost<?, ?> view;

    public ColumnMenuItem(TableHost<?, ?> view) {
        super("Columns");
        this.view = view;
        JTable table = view.getDataTable();
        // Without a table or a model the menu stays empty and disabled.
        if (table == null || view.getTableModel() == null) {
            setEnabled(false);
            return;
        }
        SortableTableModel<?> model = view.getTableModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            final int modelIndex = i;
            // A column starts checked when the table's column model holds it right now.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(model.getColumnName(i), findColumn(table, i) != null);
            item.addActionListener(e -> setColumnVisible(modelIndex, item.isSelected()));
            add(item);
        }
    }

    private static TableColumn findColumn(JTable table, int modelIndex) {
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            // Looks columns up by model index, since hiding a column shifts the view positions of
            // the others.
            if (columns.getColumn(i).getModelIndex() == modelIndex) {
                return columns.getColumn(i);
            }
        }
        return null;
    }

    /** Shows or hides the column with the model index. */
    public void setColumnVisible(int modelIndex, boolean visible) {
        JTable table = view.getDataTable();
        TableColumnModel columns = table.getColumnModel();
        TableColumn column = findColumn(table, modelIndex);
        // The last shown column is never removed, so the table always keeps at least one.
        if (!visible && column != null && columns.getColumnCount() > 1) {
            columns.removeColumn(column);
        } else if (visible && column == null) {
            // Notes which columns are shown, because building the column model again brings back
            // every column.
            List<TableColumn> shown = new ArrayList<TableColumn>();
            for (int i = 0; i < columns.getColumnCount(); i++) {
                shown.add(columns.getColumn(i));
            }
            SortableTableModel<?> model = view.getTableModel();
            // After the rebuild, the loop below removes every column that was hidden before except
            // the one asked for, so that column comes back at its place in the model.
            model.buildColumnModel(table);
            // Runs backwards so a removal doesn't shift the columns still to be visited.
            for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
                TableColumn c = columns.getColumn(i);
                if (c.getModelIndex() != modelIndex && !containsIndex(shown, c.getModelIndex())) {
                    columns.removeColumn(c);
                }
            }
        }
    }

    private static boolean containsIndex(List<TableColumn> columns, int modelIndex) {
        for (TableColumn c : columns) {
            if (c.getModelIndex() == modelIndex) {
                return true;
            }
        }
        return false;
    }
}
