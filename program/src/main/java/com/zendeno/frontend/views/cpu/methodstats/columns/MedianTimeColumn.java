package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The duration that half of the calls don't exceed.
 */
public class MedianTimeColumn extends MethodStatisticsColumn {
    public MedianTimeColumn(MethodStatisticsView view) {
        super("Median Time", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // The lower bound of the first bucket where half the calls are reached. 0 with no calls.
        return Long.valueOf(getStatistics(statistics).getMedian());
    }
}
