package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.threads.ThreadMonitorView;

/**
 * The thread's id.
 */
public class IdColumn extends ThreadColumn {

    public IdColumn(ThreadMonitorView view) {
        super("ID", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        // Sorted numerically as an integer.
        return thread.getThreadId();
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.INTEGER_NUMBER;
    }
}
