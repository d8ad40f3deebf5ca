package com.welneria.framework.gui.grid;

import javax.swing.table.TableCellRenderer;

/** A cell renderer that can mark the text a quick search found in the cell it draws next. */
public interface HighlightableRenderer extends TableCellRenderer {
    /** The found text to mark, or null for none. */
    void setSearchHighlight(String text);
}
