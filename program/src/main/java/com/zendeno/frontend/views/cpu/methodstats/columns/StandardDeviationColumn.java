package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The standard deviation of the call durations.
 */
public class StandardDeviationColumn extends MethodStatisticsColumn {
    public StandardDeviationColumn(MethodStatisticsView view) {
        super("Standard Deviation", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // 0 with no calls. Boxed as a Double, not a Long.
        return Double.valueOf(getStatistics(statistics).getStandardDeviation());
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.FRACTIONAL_NUMBER;
    }
}
