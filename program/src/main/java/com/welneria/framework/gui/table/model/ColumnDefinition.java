package com.welneria.framework.gui.table.model;

/** A column of a keyed table, usually an enum constant: it gives its descriptor. */
public interface ColumnDefinition {
    /**
     * This should give the same descriptor on each call.
     */
    ColumnDescriptor getDescriptor();
}
