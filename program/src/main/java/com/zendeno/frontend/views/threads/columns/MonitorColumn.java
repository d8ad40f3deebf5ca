package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.threads.ThreadMonitorView;

/**
 * The monitor the thread waits for or is blocked on now, empty for none; a setting of the thread
 * monitor shows or hides the column (ThreadMonitorView.isMonitorColumnVisible).
 */
public class MonitorColumn extends ThreadColumn {

    public MonitorColumn(ThreadMonitorView view) {
        super("Monitor", view);
    }

    @Override
    public Object getValue(ThreadInfo thread) {
        // Sorted with ColumnDefinition's default sort type, since getType is not overridden.
        return thread.getMonitorName();
    }
}
