/*
 * Declares the columns of the telemetry line table; its single NAME column is titled Name and is
 * drawn by LineNameRenderer.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.table.model.ColumnDefinition;
import com.welneria.framework.gui.table.model.ColumnDescriptor;

public enum ColumnKey implements ColumnDefinition {

    NAME(new ColumnDescriptor().name("Name").renderer(LineNameRenderer.class));

    private ColumnDescriptor descriptor;

    ColumnKey(ColumnDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public ColumnDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * toString yields the column title, so NAME prints as Name.
     */
    @Override
    public String toString() {
        return descriptor.getName();
    }
}
