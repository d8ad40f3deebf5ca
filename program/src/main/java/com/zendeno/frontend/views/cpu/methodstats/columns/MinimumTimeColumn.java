package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The duration of the shortest call.
 */
public class MinimumTimeColumn extends MethodStatisticsColumn {
    public MinimumTimeColumn(MethodStatisticsView view) {
        super("Minimum Time", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // The lower bound of the first bucket with calls. 0 when there are none.
        return Long.valueOf(getStatistics(statistics).getMinimum());
    }
}
