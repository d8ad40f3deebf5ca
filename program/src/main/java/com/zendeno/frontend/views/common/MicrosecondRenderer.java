package com.zendeno.frontend.views.common;

import com.welneria.framework.gui.CellRenderers;
import com.welneria.framework.gui.renderer.CellRenderer;
import com.zendeno.frontend.table.ExportableRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

/**
 * Table cell renderer for Long microsecond durations that scales the unit to the value's size,
 * while exports keep the raw value with a unit tag.
 */
public class MicrosecondRenderer extends CellRenderers.BaseCellRenderer implements ExportableRenderer, CellRenderer {

    public MicrosecondRenderer() {
        super(4, false, true);
    }

    @Override
    public void appendExport(List<String> result, String value) {
        // Exported string values keep their raw number and get the unit in brackets.
        result.add(value + " [\u00b5s]");
    }

    @Override
    public void appendExport(List<String> result, Object value) {
        result.add(value.toString());
    }

    /** Durations are not searched (their columns have the custom type), so nothing is marked. */
    @Override
    public void setSearchHighlight(String text) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        String formatted;
        if (value instanceof Long) {
            formatted = formatMicros((Long)value);
        } else {
            // Any value that is not a Long, including null, renders as an empty cell.
            formatted = "";
        }
        return super.getTableCellRendererComponent(table, formatted, selected, focused, row, column);
    }

    private String formatMicros(long time) {
        // Integer division truncates: 9999 shows "9999 µs", 12345 shows "12 ms", 25000000 shows
        // "25 s"; negative values stay in microseconds.
        if (time < 10000) {
            return String.valueOf(time) + " \u00b5s";
        } else if (time < 10000000) {
            return String.valueOf(time / 1000) + " ms";
        } else {
            return String.valueOf(time / 1000000) + " s";
        }
    }
}
