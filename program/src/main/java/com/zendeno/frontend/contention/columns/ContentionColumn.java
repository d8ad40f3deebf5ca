/*
 * Common base that binds the generic ColumnDefinition to MonitorStatistic rows, so every
 * contention column reads its value from one statistic.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.core.monitor.MonitorStatistic;
import com.zendeno.frontend.table.ColumnDefinition;

public abstract class ContentionColumn extends ColumnDefinition<MonitorStatistic> {
    protected ContentionColumn(String name) {
        super(name);
    }
}
