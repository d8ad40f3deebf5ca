package com.zendeno.frontend.views.monitors.history.columns;

import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.monitors.views.MonitorTableModel;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The thread that waited for the monitor or was blocked on it, by name; the usage statistics
 * grouped by thread show their selection here in the monitor history.
 */
public class ThreadsDetailTable extends ColumnDefinition<MonitorEvent> {
    private final MonitorTableModel model;

    public ThreadsDetailTable(MonitorTableModel model) {
        super("Waiting Thread");
        this.model = model;
    }

    @Override
    public Object getValue(MonitorEvent event) {
        // The name is looked up in the model on each call, by the id of the waiting thread.
        return model.getThreadName(event.getThreadId());
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.STRING;
    }
}
