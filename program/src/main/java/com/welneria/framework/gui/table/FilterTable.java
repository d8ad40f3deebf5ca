package com.welneria.framework.gui.table;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.StyleModel;

/**
 * A table sorted by a click on a column header, over a model that a quick filter field may have
 * narrowed down: view rows map to the rows of the filtered model and of the model below it.
 * With auto-resizable columns, a double click on a header's right edge fits the column to its cells.
 * Over a {@link StyleModel}, cells that are not selected take the colours of their cell style.
 */
public class FilterTable extends JTable {
    private final TableRowSorter<TableModel> sorter;
    /**
     * This is null until set.
     */
    private int[] filterColumns;
    private boolean columnAutoResizable;

    public FilterTable(TableModel model) {
        super(model);
        sorter = new TableRowSorter<TableModel>(model);
        setRowSorter(sorter);
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = getTableHeader().columnAtPoint(e.getPoint());
                // Only a double click within 3 pixels of the header's right edge fits the column;
                // other clicks are left to the header's sorting.
                if (columnAutoResizable && e.getClickCount() == 2 && column >= 0
                        && e.getX() >= getTableHeader().getHeaderRect(column).getMaxX() - 3) {
                    fitColumn(column);
                }
            }
        });
    }

    /** The columns that the quick filter of the table matches the typed text in. */
    public void setFilterColumns(int[] filterColumns) {
        this.filterColumns = filterColumns;
    }

    public int[] getFilterColumns() {
        return filterColumns;
    }

    public void setColumnAutoResizable(boolean columnAutoResizable) {
        this.columnAutoResizable = columnAutoResizable;
    }

    /** Whether rows can be sorted by more than one column (later keys break ties of earlier ones). */
    public void setMultiColumnSortable(boolean multiColumnSortable) {
        // With multi-column sorting on, up to 3 keys are kept: the last three columns clicked.
        sorter.setMaxSortKeys(multiColumnSortable ? 3 : 1);
    }

    /** Sorts the rows by the column, ascending. */
    public void sortColumn(int column) {
        // This replaces any sort keys already set.
        sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, SortOrder.ASCENDING)));
    }

    /** The row of the model below the quick filter that the view row shows. */
    public int getActualRowAt(int row) {
        int modelRow = convertRowIndexToModel(row);
        // Without a quick filter model, the row in the sorter's model is already the actual row.
        return getModel() instanceof QuickTableFilterField.DisplayTableModel
                ? ((QuickTableFilterField.DisplayTableModel) getModel()).getActualRowAt(modelRow) : modelRow;
    }

    /** The view row that shows the row of the model below the quick filter, or -1. */
    public int getSortedRowAt(int actualRow) {
        TableModel model = getModel();
        if (!(model instanceof QuickTableFilterField.DisplayTableModel)) {
            // An out-of-range row gives -1 instead of the conversion's exception.
            return actualRow < model.getRowCount() ? convertRowIndexToView(actualRow) : -1;
        }
        // This is a linear scan, because the filter model maps only from its own rows to actual
        // rows.
        for (int row = 0; row < model.getRowCount(); row++) {
            if (((QuickTableFilterField.DisplayTableModel) model).getActualRowAt(row) == actualRow) {
                return convertRowIndexToView(row);
            }
        }
        return -1;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        // Selected cells keep the selection colours that the parent set.
        if (getModel() instanceof StyleModel && ((StyleModel) getModel()).isCellStyleOn() && !isCellSelected(row, column)) {
            CellStyle style = ((StyleModel) getModel()).getCellStyleAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
            // Renderers are shared between cells, so a cell without a style colour is reset to the
            // table's colour; otherwise the colour of the last styled cell would stay.
            component.setBackground(style != null && style.getBackground() != null ? style.getBackground() : getBackground());
            component.setForeground(style != null && style.getForeground() != null ? style.getForeground() : getForeground());
        }
        return component;
    }

    private void fitColumn(int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        // The width starts from the header's own preferred width, so the title is never cut.
        int width = getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1, column)
                .getPreferredSize().width;
        for (int row = 0; row < getRowCount(); row++) {
            Component cell = prepareRenderer(getCellRenderer(row, column), row, column);
            // For example, a header of 60, widest cell 80 and intercell spacing 1 give 81, and the
            // column is set to 85.
            width = Math.max(width, cell.getPreferredSize().width + getIntercellSpacing().width);
        }
        tableColumn.setPreferredWidth(width + 4);
    }
}
