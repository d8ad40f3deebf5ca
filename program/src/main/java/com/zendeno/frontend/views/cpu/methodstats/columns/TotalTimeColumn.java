package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The time of all calls of the method.
 */
public class TotalTimeColumn extends MethodStatisticsColumn {
    public TotalTimeColumn(MethodStatisticsView view) {
        super("Total Time", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        return Long.valueOf(getStatistics(statistics).getTotalTime());
    }
}
