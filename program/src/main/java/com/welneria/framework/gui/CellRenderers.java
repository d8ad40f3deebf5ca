package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.swing.StyleRange;
import com.welneria.framework.gui.renderer.CellRenderer;

/**
 * The table cell renderers of the framework. Each takes the horizontal alignment of its text
 * (SwingConstants), whether the text is bold, and whether the cell keeps a small gap to its left
 * and right edges (numbers in right-aligned columns).
 */
public class CellRenderers {
    /**
     * Three pixels of gap left and right.
     */
    private static final Border PADDING = BorderFactory.createEmptyBorder(0, 3, 0, 3);

    private CellRenderers() {
    }

    /**
     * A label renderer that shows convertValue of the value. Exported, a header is added as it is
     * and a value as the text it shows.
     */
    public static class BaseCellRenderer extends DefaultTableCellRenderer {
        private final boolean bold;
        private final boolean padded;

        public BaseCellRenderer(int alignment, boolean bold, boolean padded) {
            this.bold = bold;
            this.padded = padded;
            setHorizontalAlignment(alignment);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
                int row, int column) {
            // Super sets the table's font and the focus border on every call, so bold and padding
            // are applied to fresh values and never pile up.
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            if (bold) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            if (padded) {
                // The padding goes inside the border set by super, so the focus border stays.
                setBorder(BorderFactory.createCompoundBorder(getBorder(), PADDING));
            }
            return this;
        }

        @Override
        protected void setValue(Object value) {
            // Super's getTableCellRendererComponent calls this, so convertValue decides the text
            // shown.
            super.setValue(convertValue(value));
        }

        /** What the cell shows for the value: the value itself. */
        protected Object convertValue(Object value) {
            return value;
        }

        /** Adds the exported text of a column header. */
        public void appendExport(List<String> result, String header) {
            result.add(header);
        }

        /** Adds the exported text of a cell value. */
        public void appendExport(List<String> result, Object value) {
            Object shown = convertValue(value);
            // A null shown value exports as "".
            result.add(shown == null ? "" : shown.toString());
        }

        public void addStringValue(List<String> values, String stringValue) {
            // A String argument picks the header overload, so the text is added as is without
            // convertValue.
            appendExport(values, stringValue);
        }

        public void addObjectValue(List<String> values, Object value) {
            // An Object argument picks the value overload, which goes through convertValue.
            appendExport(values, value);
        }
    }

    /** Shows whole numbers with the grouping separators of the locale, other values as they are. */
    public static class NumberFormatter extends BaseCellRenderer {
        public NumberFormatter(int alignment, boolean bold, boolean padded) {
            super(alignment, bold, padded);
        }

        @Override
        protected Object convertValue(Object value) {
            if (value instanceof Number) {
                // Fractions are cut, not rounded. In an English locale, 1234567.9 shows as
                // "1,234,567". The default locale is read on every call.
                return NumberFormat.getIntegerInstance().format(((Number) value).longValue());
            }
            return value;
        }
    }

    /**
     * A renderer on a styled label: subclasses give the text and styles in customizeStyledLabel. A
     * column's renderer; the text a quick search found is marked in the cell.
     */
    public static class StyledCellRenderer extends StyledTableCellRenderer implements CellRenderer {
        /**
         * An amber background for the search match.
         */
        private static final Color HIGHLIGHT = new Color(255, 200, 0);

        private final boolean bold;
        private final boolean padded;
        private String highlightText;

        public StyledCellRenderer(int alignment, boolean bold, boolean padded) {
            this.bold = bold;
            this.padded = padded;
            setHorizontalAlignment(alignment);
        }

        @Override
        protected void customizeStyledLabel(JTable table, Object value, boolean selected, boolean focused, int row,
                int column) {
            super.customizeStyledLabel(table, value, selected, focused, row, column);
            if (bold) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            if (padded) {
                // This replaces the border rather than adding to it as BaseCellRenderer does.
                setBorder(PADDING);
            }
            String text = getText();
            // Case is ignored, and only the first occurrence is marked; a null or empty search
            // text marks nothing.
            int start = highlightText == null || highlightText.length() == 0 || text == null ? -1
                    : text.toLowerCase(Locale.ROOT).indexOf(highlightText.toLowerCase(Locale.ROOT));
            if (start >= 0) {
                addStyleRange(new StyleRange(start, highlightText.length(), -1, null, HIGHLIGHT, 0));
            }
        }

        public void setSearchHighlight(String text) {
            // Null or "" clears the mark. The change shows only when cells are painted again.
            highlightText = text;
        }
    }

    /** Marks a renderer whose column sorts ascending first (names), where others sort descending first (amounts). */
    public interface AscendingRenderer {
    }
}
