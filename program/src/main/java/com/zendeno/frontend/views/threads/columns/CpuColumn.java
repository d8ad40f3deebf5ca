package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.threads.ThreadMonitorView;

/**
 * The CPU time the thread has used, in ms; the table shows it when the session estimates CPU times
 * (ThreadTableModel). Empty where the agent sent none.
 */
public class CpuColumn extends ThreadColumn {

    public CpuColumn(ThreadMonitorView view) {
        super("CPU Time [ms]", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        // A negative value means the agent sent no CPU time.
        long cpuTime = thread.getCpuTime();
        // Null shows an empty cell. Other values are boxed as Long for INTEGER_NUMBER sorting.
        return cpuTime < 0 ? null : cpuTime;
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.INTEGER_NUMBER;
    }
}
