package com.zendeno.frontend.table;

import javax.swing.table.TableColumn;

/**
 * A column definition that makes its table column itself, instead of the model's default one.
 */
public interface ColumnProvider {
    /**
     * The model uses this in place of building a default column.
     */
    TableColumn createTableColumn();
}
