package app.table;

import javax.swing.table.DefaultTableCellRenderer;

/** The text renderer of option tables; subclasses give the text of a value through setValue. */
public class BaseCellRenderer extends DefaultTableCellRenderer {
}
