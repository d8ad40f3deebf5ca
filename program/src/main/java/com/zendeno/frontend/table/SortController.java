/*
 * Header renderer that marks the sorted column with an up or down arrow and shows per-column
 * tooltips; subclasses report which model column is sorted and in which direction. Static helpers
 * size a column to fit its header text plus the arrow icon.
 */
package com.zendeno.frontend.table;

import com.jidesoft.icons.JideIconsFactory;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class SortController implements TableCellRenderer {

    private static final Icon SORT_DOWN_ICON = JideIconsFactory.getImageIcon("jide/direction_down.gif");
    private static final Icon SORT_UP_ICON = JideIconsFactory.getImageIcon("jide/direction_up.gif");
    /**
     * Created lazily on first measurement and shared by all later calls.
     */
    private static DefaultTableCellRenderer measuringRenderer;

    /**
     * Preferred, minimum and maximum width all get the same value, fixing the column's width.
     * Example: header text measuring 54 pixels with a minimum of 80 gives 80; text measuring 120
     * gives 120.
     */
    public static void fitColumnWidth(TableColumn column, int minimumWidth) {
        String headerText = column.getHeaderValue().toString();
        int columnWidth = Math.max(measureTextWidth(headerText), minimumWidth);
        column.setPreferredWidth(columnWidth);
        column.setMinWidth(columnWidth);
        column.setMaxWidth(columnWidth);
    }

    public static int measureTextWidth(String headerText) {
        if (measuringRenderer == null) {
            measuringRenderer = (DefaultTableCellRenderer) new JTableHeader().getDefaultRenderer();
        }

        measuringRenderer.getTableCellRendererComponent(null, headerText, false, false, 0, 0);
        measuringRenderer.setText(headerText);
        measuringRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
        // The down arrow is set only so its width is counted, since a sorted header shows an icon
        // next to its text.
        measuringRenderer.setIcon(SORT_DOWN_ICON); // reserve space for icon

        return (int) measuringRenderer.getPreferredSize().getWidth();
    }

    private DefaultTableCellRenderer headerRenderer;

    public SortController(JTable table) {
        // The table header's own default renderer is reused for every column, so each call below
        // must set text, tooltip and icon again or values from the previously painted column would
        // remain.
        headerRenderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A null header value is shown as a single space.
        headerRenderer.setText(value == null ? " " : value.toString());
        headerRenderer.setHorizontalTextPosition(SwingConstants.LEADING);

        String tooltipText;
        if (value instanceof TooltipValue) {
            tooltipText = ((TooltipValue) value).getTooltip();
        } else {
            tooltipText = null;
        }
        headerRenderer.setToolTipText(tooltipText);

        // getColumnIndex() is a model index while column is a view index, so it is converted
        // before comparing.
        if (column == table.convertColumnIndexToView(getColumnIndex())) {
            // add an arrow icon to the column that is sorted
            headerRenderer.setIcon(isSortAscending() ? SORT_UP_ICON : SORT_DOWN_ICON);
        } else {
            headerRenderer.setIcon(null);
        }

        return headerRenderer;
    }

    protected abstract int getColumnIndex();

    protected abstract boolean isSortAscending();

}
