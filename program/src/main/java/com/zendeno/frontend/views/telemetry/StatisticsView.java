package com.zendeno.frontend.views.telemetry;

import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.ViewModel;

/**
 * Objects, classes or threads counted over time (a statistics kind's query). The view model says whether the view refreshes by itself.
 */
@SuppressWarnings("serial")
public class StatisticsView extends TelemetryTab {
    private final ViewModel viewModel;

    public StatisticsView(TelemetryView frame, TelemetryQuery query, ViewModel viewModel) {
        // Always the default context.
        super(frame, query, ViewContext.DEFAULT);
        // Kept for callers that ask getViewModel whether the view refreshes by itself.
        this.viewModel = viewModel;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }
}
