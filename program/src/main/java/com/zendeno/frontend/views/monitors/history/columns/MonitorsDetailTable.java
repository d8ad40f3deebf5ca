package com.zendeno.frontend.views.monitors.history.columns;

import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The monitor of a contention: its class and id, as "java.lang.Object (id: 42)"; the usage
 * statistics grouped by monitor show their selection here in the monitor history (by the id).
 */
public class MonitorsDetailTable extends ColumnDefinition<MonitorEvent> {
    public MonitorsDetailTable() {
        super("Monitor");
    }

    @Override
    public Object getValue(MonitorEvent event) {
        // The id keeps apart monitors of the same class. Sorting is by text, so "(id: 10)" comes
        // before "(id: 9)".
        return event.getMonitorClass() + " (id: " + event.getMonitorId() + ")";
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.STRING;
    }
}
