/*
 * Table column that shows a monitor statistic's wait count and, through IntegerNumberColumn, sorts
 * it as an integer.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.core.monitor.MonitorStatistic;

public class WaitCountColumn extends IntegerNumberColumn {
    public WaitCountColumn() {
        super("Wait Count");
    }

    @Override
    public Object getValue(MonitorStatistic statistic) {
        return statistic.getWaitCount();
    }
}
