/*
 * Table column that shows a monitor statistic's block count and, through IntegerNumberColumn,
 * sorts it as an integer.
 */
package com.zendeno.frontend.contention.columns;

import com.zendeno.core.monitor.MonitorStatistic;

public class BlockCountColumn extends IntegerNumberColumn {
    public BlockCountColumn() {
        super("Block Count");
    }

    @Override
    public Object getValue(MonitorStatistic statistic) {
        return statistic.getBlockCount();
    }
}
