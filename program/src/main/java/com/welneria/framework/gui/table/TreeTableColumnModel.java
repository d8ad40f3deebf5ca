package com.welneria.framework.gui.table;

import javax.swing.table.DefaultTableColumnModel;

/** The columns of a tree that shows its rows with columns; the first column is the tree. */
public class TreeTableColumnModel extends DefaultTableColumnModel {
}
