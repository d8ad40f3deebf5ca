package com.zendeno.frontend.table;

/**
 * The direction in which a column sorts its rows.
 */
public enum SortOrder {
    /**
     * A column's default comes from ColumnDefinition.getDefaultSortOrder, which may give null.
     */
    ASCENDING, DESCENDING
}
