package com.zendeno.frontend.views.monitors.history;

import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.table.ColumnDefinition;

/**
 * The columns of the monitor history's table ({@code MonitorHistoryView.getTableHost()}), where the
 * usage statistics look up the column to filter the history by.
 */
public interface HistoryTableHost {
    /** The column of the class, or of a subclass of it; null if the table has none. */
    ColumnDefinition<MonitorEvent> findColumn(Class<? extends ColumnDefinition<MonitorEvent>> columnClass);
}
