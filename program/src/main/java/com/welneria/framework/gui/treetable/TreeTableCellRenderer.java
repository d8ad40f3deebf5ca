package com.welneria.framework.gui.treetable;

/** The renderer of a tree table's tree column: the column's own renderer, indented, behind the handle. */
public class TreeTableCellRenderer extends com.jidesoft.grid.TreeTableCellRenderer {
}
