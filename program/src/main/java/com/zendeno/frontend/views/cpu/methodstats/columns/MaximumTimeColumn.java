package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The duration of the longest call.
 */
public class MaximumTimeColumn extends MethodStatisticsColumn {
    public MaximumTimeColumn(MethodStatisticsView view) {
        super("Maximum Time", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // The lower bound of the last bucket with calls, so a call may have taken longer. 0 with
        // no calls.
        return Long.valueOf(getStatistics(statistics).getMaximum());
    }
}
