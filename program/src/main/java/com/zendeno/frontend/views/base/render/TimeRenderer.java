package com.zendeno.frontend.views.base.render;

import com.welneria.framework.gui.quicksearch.SearchCellRenderer;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.ui.detail.TimeUnits;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Draws a time column's values (times in microseconds) in a unit, marking what a
 * quick search found.
 */
public class TimeRenderer extends SearchCellRenderer {
    private final boolean grouping;
    private final boolean withSymbol;
    private final TimeUnits.Unit unit;

    /**
     * @param window     the window of the table
     * @param grouping   whether the digits are grouped by thousands
     * @param withSymbol whether the unit's symbol follows the number
     * @param alignRight whether the times are right-aligned
     */
    public TimeRenderer(FrontendWindow window, boolean grouping, boolean withSymbol, boolean alignRight, TimeUnits.Unit unit) {
        this.grouping = grouping;
        this.withSymbol = withSymbol;
        this.unit = unit;
        // Set once here; the alignment then holds for every cell.
        setHorizontalAlignment(alignRight ? SwingConstants.RIGHT : SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Numbers are cut to whole values by longValue before formatting (a Double 1234.9 is
        // formatted as 1234); anything else, null included, passes through unchanged.
        Object text = value instanceof Number ? unit.format(((Number) value).longValue(), grouping, withSymbol) : value;
        // The superclass draws the text and marks quick search matches.
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
