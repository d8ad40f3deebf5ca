/*
 * Base for contention columns that hold whole counts; it fixes their sort type to INTEGER_NUMBER,
 * so subclasses supply only a name and a value.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.frontend.table.ColumnSortType;

public abstract class IntegerNumberColumn extends ContentionColumn {
    protected IntegerNumberColumn(String name) {
        super(name);
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.INTEGER_NUMBER;
    }
}
