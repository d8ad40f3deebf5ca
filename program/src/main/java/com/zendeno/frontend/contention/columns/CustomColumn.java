/*
 * Base for contention columns that hold durations. These columns sort with the CUSTOM sort type
 * and are drawn by a MicrosecondRenderer, which createEditor builds fresh on each call.
 */
package com.zendeno.frontend.contention.columns;

import com.welneria.framework.gui.renderer.CellRenderer;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.common.MicrosecondRenderer;

public abstract class CustomColumn extends ContentionColumn {
    protected CustomColumn(String name) {
        super(name);
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.CUSTOM;
    }

    @Override
    protected CellRenderer createEditor() {
        return new MicrosecondRenderer();
    }
}
