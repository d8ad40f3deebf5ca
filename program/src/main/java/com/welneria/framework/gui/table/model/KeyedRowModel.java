package com.welneria.framework.gui.table.model;

/**
 * A row of a table whose columns are the constants of an enum: the value of a column is asked for
 * by its constant, the column index being the constant's ordinal.
 */
public abstract class KeyedRowModel<K extends Enum<K> & ColumnDefinition> {
    protected abstract Object getValue(K key);

    protected abstract Class<K> getKeyClass();

    public Object getValueAt(int column) {
        // The column index must be below the number of constants, or the array access throws.
        // Column 0 is the first constant.
        return getValue(getKeyClass().getEnumConstants()[column]);
    }
}
