package com.zendeno.frontend.table;

import com.welneria.framework.gui.treetable.TreeTableModel;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;

import java.util.List;

/**
 * The model of an {@link ExpandableTreeTable}: the rows of a tree whose columns are those of a
 * {@link SortableTableModel}. Each row gives its cells itself ({@link Row#getValueAt}); the
 * sortable model sorts and filters the top-level rows.
 */
public class TreeTableModel2<M extends SortableTableModel<?>> extends TreeTableModel implements SpanModel {
    private final M rootModel;

    public TreeTableModel2(M rootModel) {
        this.rootModel = rootModel;
    }

    public M getRootModel() {
        return rootModel;
    }

    /** The model whose columns the tree shows, the same as the root model. */
    public M getTableModel() {
        return rootModel;
    }

    @Override
    public int getColumnCount() {
        return rootModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return rootModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Every column reports Object, whatever class the root model gives for it.
        return Object.class;
    }

    /** The model the tree table was made over (the reference views' name for the root model). */
    public M getSourceModel() {
        return rootModel;
    }

    /** Makes the rows the children of the parent row (its loaded children) and shows them. */
    public void setChildren(ExpandableRow parent, List<?> rows) {
        parent.setChildren(rows);
        // The parent's children change, and with them the rows the tree shows, so a full data
        // change is fired.
        fireTableDataChanged();
    }

    /** Sorts and filters the top-level rows of the root model again; the view then shows them. */
    public void updateRows(int updateType) {
        // The update type is not passed on; the root model is given null.
        rootModel.updateRows(null);
    }

    /** A row that only holds a place, such as "loading", which the quick search passes by. */
    public boolean isPlaceholder(Row row) {
        // Here no row is a placeholder, and so isSummaryRow is false for every row too.
        return false;
    }

    public boolean isSummaryRow(Row row) {
        return isPlaceholder(row);
    }

    public CellSpan getCellSpanAt(int row, int column) {
        // No cell spans anything: there is no span for any cell and spanning is reported off.
        return null;
    }

    public boolean isCellSpanOn() {
        return false;
    }
}
