package com.zendeno.frontend.views.tables;

import com.zendeno.frontend.detail.views.charts.ChartTable;
import com.zendeno.frontend.detail.views.charts.ChartView;

/**
 * What a chart of a view with a changing result (the probe tracker's) asks of its view: it
 * follows the series of the result shown, and draws them as the view's chart type says.
 */
public final class ChartTableSupport {

    private ChartTableSupport() {
    }

    /** Attaches the chart to the view's current series. */
    public static void install(ChartTable<?> table, ChartView view) {
        // Reloads from the chart's own view.
        table.reloadData();
    }

    /** The tracker's results hold absolute values (times, counts, throughputs), none a share. */
    public static boolean isPercentageMode(ChartTable<?> table) {
        return false;
    }

    /** The ordinal of the view's chart type. */
    public static int getDisplayMode(ChartTable<?> table) {
        // The ordinal follows the declaration order of the chart type enum; reordering it changes
        // the mode returned.
        return table.getView().getChartType().ordinal();
    }
}
