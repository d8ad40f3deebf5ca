package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * The number of calls of the method.
 */
public class InvocationCountColumn extends MethodStatisticsColumn {
    public InvocationCountColumn(MethodStatisticsView view) {
        super("Invocations", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // The calls summed over all buckets in the thread status the view shows.
        return Long.valueOf(getStatistics(statistics).getCount());
    }
}
