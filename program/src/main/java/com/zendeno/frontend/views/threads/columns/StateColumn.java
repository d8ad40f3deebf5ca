package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.threads.ThreadMonitorView;
import com.zendeno.frontend.threads.ThreadTableModel;

/**
 * The thread's state now (its last recorded state, dead once it ended).
 */
public class StateColumn extends ThreadColumn {

    public StateColumn(ThreadMonitorView view) {
        super("State", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        // The state comes from the table model, not the ThreadInfo. The view's model must be a
        // ThreadTableModel.
        return ((ThreadTableModel) getView().getTableModel()).getThreadState(thread);
    }

    @Override
    protected ColumnSortType getType() {
        // Sorted by the column's compare, not by text or number.
        return ColumnSortType.CUSTOM;
    }
}
