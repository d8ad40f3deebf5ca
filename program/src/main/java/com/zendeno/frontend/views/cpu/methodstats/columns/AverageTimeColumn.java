package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The average duration of a call.
 */
public class AverageTimeColumn extends MethodStatisticsColumn {
    public AverageTimeColumn(MethodStatisticsView view) {
        super("Average Time", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // Total time over the calls, truncated to a whole number; 0 when there are no calls.
        return Long.valueOf(getStatistics(statistics).getAverage());
    }
}
