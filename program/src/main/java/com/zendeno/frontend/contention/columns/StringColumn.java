/*
 * Text column whose header comes from the caller but whose value is always the statistic's monitor
 * name. It sorts as a string and overrides the inherited display width.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.core.monitor.MonitorStatistic;
import com.zendeno.frontend.table.ColumnSortType;

public class StringColumn extends ContentionColumn {
    public StringColumn(String name) {
        super(name);
    }

    @Override
    protected int getDisplayWidth() {
        return -1;
    }

    @Override
    public Object getValue(MonitorStatistic statistic) {
        return statistic.getMonitorName();
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.STRING;
    }
}
