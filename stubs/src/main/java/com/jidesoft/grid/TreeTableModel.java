package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the commercial JIDE grid's tree table model (jide-oss lacks it): a table model
 * whose rows are the rows of a tree, each expanded row followed by its children. Subclasses give
 * the columns; the cell values come from the rows.
 */
public abstract class TreeTableModel extends AbstractTableModel {
    private final RootExpandableRow root = new RootExpandableRow();
    private final List<Row> rows = new ArrayList<Row>();

    public RootExpandableRow getRoot() {
        return root;
    }

    /** Makes the given rows the top-level rows and shows them. */
    public void setOriginalRows(List<?> rows) {
        root.setChildren(rows);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.size();
    }

    public Row getRowAt(int index) {
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    /** The row's index among the shown rows, or -1 where it is not shown. */
    public int getRowIndex(Row row) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    public Object getValueAt(int rowIndex, int column) {
        Row row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(column);
    }

    /** Shows or hides the row's children; the rows below move. */
    public void expandRow(Row row, boolean expand) {
        if (!(row instanceof Expandable) || ((Expandable) row).isExpanded() == expand) {
            return;
        }
        ((Expandable) row).setExpanded(expand);
        int index = getRowIndex(row);
        if (index < 0) {
            return;
        }
        int before = rows.size();
        collectRows();
        int added = rows.size() - before;
        if (added > 0) {
            fireTableRowsInserted(index + 1, index + added);
        } else if (added < 0) {
            fireTableRowsDeleted(index + 1, index - added);
        }
    }

    /** Reads the shown rows from the tree again, so changed children and states show. */
    @Override
    public void fireTableDataChanged() {
        collectRows();
        super.fireTableDataChanged();
    }

    private void collectRows() {
        rows.clear();
        collectRows(root);
    }

    private void collectRows(Expandable parent) {
        if (parent.hasChildren()) {
            for (Object child : parent.getChildren()) {
                if (child instanceof Row) {
                    rows.add((Row) child);
                    if (child instanceof Expandable && ((Expandable) child).isExpanded()) {
                        collectRows((Expandable) child);
                    }
                }
            }
        }
    }
}
