package com.welneria.framework.gui.quicksearch;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.welneria.framework.gui.grid.FilterTreeTable;

/**
 * A table cell renderer that marks the text a quick search found in its cell: in a filter tree
 * table it asks the table for the found text of the row.
 */
public class SearchCellRenderer extends DefaultTableCellRenderer implements QuickSearchRenderer {
    /**
     * Translucent, so the text stays readable under the mark.
     */
    private static final Color HIGHLIGHT = new Color(255, 200, 0, 110);

    private String highlightText;

    public void setSearchHighlight(String text) {
        highlightText = text;
    }

    public boolean isHighlighting() {
        return highlightText != null && highlightText.length() > 0;
    }

    public String getHighlightText() {
        return highlightText;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        if (table instanceof FilterTreeTable) {
            // In a filter tree table, the row's text replaces whatever setSearchHighlight set.
            // Other tables mark the last set text in every cell.
            highlightText = ((FilterTreeTable) table).getHighlightText(row);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painted after the label, so the mark lies over the text.
        super.paintComponent(g);
        String text = getText();
        // Finds the first match only, ignoring case. Locale.ROOT keeps the result independent of
        // the default locale.
        int start = isHighlighting() && text != null
                ? text.toLowerCase(Locale.ROOT).indexOf(highlightText.toLowerCase(Locale.ROOT)) : -1;
        if (start >= 0) {
            FontMetrics metrics = g.getFontMetrics(getFont());
            Insets insets = getInsets();
            // Assumes the icon is left of the text. With insets.left 1, no icon, text "abcdef" and
            // a match at index 2, x is 1 plus the width of "ab".
            int x = insets.left + (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap())
                    + metrics.stringWidth(text.substring(0, start));
            g.setColor(HIGHLIGHT);
            // The mark covers the matched characters over the full height inside the insets.
            g.fillRect(x, insets.top, metrics.stringWidth(text.substring(start, start + highlightText.length())),
                    getHeight() - insets.top - insets.bottom);
        }
    }
}
