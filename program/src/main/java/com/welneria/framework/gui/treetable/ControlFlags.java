package com.welneria.framework.gui.treetable;

import javax.swing.tree.TreeCellRenderer;

/** The renderer of the rows of a tree shown with columns, which a view creates for its tree context. */
public interface ControlFlags extends TreeCellRenderer {
}
