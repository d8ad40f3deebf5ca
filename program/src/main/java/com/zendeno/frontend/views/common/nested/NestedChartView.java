package com.zendeno.frontend.views.common.nested;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.views.charts.ChartView;
import com.zendeno.frontend.ui.detail.nested.NestedViewContainer;
import com.zendeno.frontend.ui.detail.nested.NestedViewEntry;

import javax.swing.JComponent;

/**
 * A chart view shown as a nested view of a {@link NestedViewContainer}: the container shows the
 * chart view's component, built when it is first shown.
 *
 * @param <W> the window
 */
public class NestedChartView<W extends DialogHost> extends NestedViewEntry {

    private final ChartView chartView;

    public NestedChartView(NestedViewContainer<W> container, ChartView chartView) {
        this.chartView = chartView;
    }

    @Override
    public JComponent getComponent() {
        // The chart view may not be built until initView has run.
        return chartView.getComponent();
    }

    /** Builds the chart view and draws its data. */
    @Override
    public void initView() {
        // Built before drawing, so updateChart has a chart to draw into.
        chartView.ensureBuilt();
        chartView.updateChart();
    }
}
