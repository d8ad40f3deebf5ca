package com.welneria.framework.gui.treetable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The tree table of the GUI framework: a table whose first column shows each row under its parent,
 * with a handle that expands or collapses it (on the grid's tree table).
 */
public class TreeTable extends com.jidesoft.grid.TreeTable {
    public TreeTable() {
    }

    public TreeTable(TableModel model) {
        super(model);
    }

    /** The text a cell shows: its renderer's label text (without HTML tags), else the value's string. */
    public static String getCellText(JTable table, int row, int column) {
        Object value = table.getValueAt(row, column);
        // The cell is rendered unselected and unfocused, so the text does not depend on the
        // selection.
        return textOf(table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, false, false, row, column), value);
    }

    /** The text of a rendered cell: the label's (in a panel, the first child's), else the value's string. */
    public static String textOf(Component c, Object value) {
        // A container other than a label is looked into only through its first child, and only one
        // level deep.
        if (c instanceof Container && !(c instanceof JLabel) && ((Container) c).getComponentCount() > 0) {
            c = ((Container) c).getComponent(0);
        }
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            String text = ((JLabel) c).getText();
            // Tags are stripped only from text starting with "<html>": "<html><b>Name</b>" gives
            // "Name". Entities such as &amp; stay as they are.
            return text.startsWith("<html>") ? text.replaceAll("<[^>]*>", "") : text;
        }
        // A null value gives an empty string.
        return value == null ? "" : String.valueOf(value);
    }
}
