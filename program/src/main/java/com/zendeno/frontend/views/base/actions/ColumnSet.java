package com.zendeno.frontend.views.base.actions;

import javax.swing.table.DefaultTableColumnModel;

/**
 * Columns that a tree view adds to its tree table.
 */
public interface ColumnSet {

    /**
     * Called with the tree table's column model; appends this set's columns to it.
     */
    void addColumns(DefaultTableColumnModel columns);
}
