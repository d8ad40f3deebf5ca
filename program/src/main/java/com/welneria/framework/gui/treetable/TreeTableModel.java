package com.welneria.framework.gui.treetable;

/**
 * The model of a framework tree table: its rows are the rows of a tree, each expanded row followed
 * by its children; subclasses give the columns.
 */
public abstract class TreeTableModel extends com.jidesoft.grid.TreeTableModel {
}
