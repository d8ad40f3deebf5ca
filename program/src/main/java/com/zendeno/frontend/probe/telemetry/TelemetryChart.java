/*
 * A chart table for one telemetry group that is not scrollable but is stackable, with a time base
 * equal to the main panel's current time offset, the same offset mergeUpdate adds to incoming
 * timestamps.
 */
package com.zendeno.frontend.probe.telemetry;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.views.charts.ChartTable;
import com.zendeno.frontend.views.support.ChartSupport;

public class TelemetryChart extends ChartTable<FrontendWindow>
{
    public TelemetryChart(TelemetryOptions options)
    {
        super(options);
        initTable();
        ChartSupport.configure(this, options);
    }

    @Override
    protected boolean isScrollable()
    {
        return false;
    }

    @Override
    protected boolean isStackable()
    {
        return true;
    }

    @Override
    public int getTimeBase()
    {
        return getFrontendWindow().getMainPanel().getTimeOffset();
    }
}
