package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.swing.StyledLabel;

/**
 * Stand-in for the commercial JIDE grid's styled cell renderer (jide-oss lacks it): renders a cell
 * with jide-oss's {@link StyledLabel}, in the table's colours; subclasses set text, styles and
 * icon in customizeStyledLabel.
 */
public class StyledTableCellRenderer extends StyledLabel implements TableCellRenderer {
    public StyledTableCellRenderer() {
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setEnabled(table.isEnabled());
        customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
        return this;
    }

    /** Shows the value's text without styles or icon. */
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                        int column) {
        clearStyleRanges();
        setIcon(null);
        setText(value == null ? "" : value.toString());
    }
}
