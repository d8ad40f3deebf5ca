package com.zendeno.frontend.table;

public enum ColumnSortType {

    /**
     * Strings sort A to Z by default, and numbers sort largest first. CUSTOM has no default order,
     * so callers must handle null.
     */
    STRING(SortOrder.ASCENDING),
    INTEGER_NUMBER(SortOrder.DESCENDING),
    FRACTIONAL_NUMBER(SortOrder.DESCENDING),
    CUSTOM(null);

    private SortOrder sortOrder;

    private ColumnSortType(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the sort order this column should have by default.
     * @return the default sort order
     */
    public SortOrder getSortOrder() {
        return sortOrder;
    }

}
