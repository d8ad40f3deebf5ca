package com.zendeno.frontend.views.support;

import com.zendeno.frontend.detail.views.charts.ChartTable;
import com.zendeno.frontend.detail.views.charts.ChartView;

/**
 * Sets up a chart made for a view whose data may already be there (a probe telemetry group's
 * feed): the chart follows the view's series from the start and shows what they hold.
 */
public final class ChartSupport {

    private ChartSupport() {
    }

    public static void configure(ChartTable<?> chart, ChartView view) {
        // Only a chart that already shows this view is reloaded; any other chart is left as it is.
        if (chart.getView() == view) {
            chart.reloadData();
        }
    }
}
