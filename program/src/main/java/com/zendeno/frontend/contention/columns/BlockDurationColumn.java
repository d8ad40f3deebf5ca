/*
 * Table column that shows a monitor statistic's block duration, sorted as a custom type and drawn
 * by the microsecond renderer from CustomColumn.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.core.monitor.MonitorStatistic;

public class BlockDurationColumn extends CustomColumn {
    public BlockDurationColumn() {
        super("Block Duration");
    }

    @Override
    public Object getValue(MonitorStatistic statistic) {
        return statistic.getBlockDuration();
    }
}
