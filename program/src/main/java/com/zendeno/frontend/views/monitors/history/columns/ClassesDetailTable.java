package com.zendeno.frontend.views.monitors.history.columns;

import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The class of a contention's monitor; the usage statistics grouped by monitor class show their
 * selection here in the monitor history.
 */
public class ClassesDetailTable extends ColumnDefinition<MonitorEvent> {
    public ClassesDetailTable() {
        super("Monitor Class");
    }

    @Override
    public Object getValue(MonitorEvent event) {
        // Sorted as text by class name.
        return event.getMonitorClass();
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.STRING;
    }
}
