/*
 * Table column that shows a monitor statistic's wait duration, sorted as a custom type and drawn
 * by the microsecond renderer from CustomColumn.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.core.monitor.MonitorStatistic;

public class WaitDurationColumn extends CustomColumn {
    public WaitDurationColumn() {
        super("Wait Duration");
    }

    @Override
    public Object getValue(MonitorStatistic statistic) {
        return statistic.getWaitDuration();
    }
}
