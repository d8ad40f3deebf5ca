package com.zendeno.frontend.contention.columns;

import com.zendeno.frontend.ui.detail.table.ValueType;

/**
 * Base for columns whose values are plain integer counts.
 */
public abstract class IntegerNumberColumn extends ContentionColumn {
    protected IntegerNumberColumn(String name) {
        super(name);
    }

    @Override
    protected ValueType valueType() {
        return ValueType.INTEGER_NUMBER;
    }
}
