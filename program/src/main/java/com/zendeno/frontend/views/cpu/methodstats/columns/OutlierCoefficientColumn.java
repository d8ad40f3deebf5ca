package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * How far the longest call lies beyond the average, in multiples of the average.
 */
public class OutlierCoefficientColumn extends MethodStatisticsColumn {
    public OutlierCoefficientColumn(MethodStatisticsView view) {
        super("Outlier Coefficient", view);
    }

    @Override
    public Object getValue(MethodStatistics statistics) {
        // For example, average 100 and maximum 300 give 2.0. 0 with no calls.
        return Double.valueOf(getStatistics(statistics).getOutlierCoefficient());
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.FRACTIONAL_NUMBER;
    }
}
