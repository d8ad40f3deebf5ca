/*
 * Table beside the probe tracker chart. It shows no totals row and takes percentage mode and
 * display mode from ChartTableSupport, which is installed for the view during construction.
 */
package com.zendeno.frontend.probetracker;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.views.charts.ChartTable;
import com.zendeno.frontend.views.tables.ChartTableSupport;

/**
 * Table component of the probe tracker view.
 */
public class TrackerTablePanel extends ChartTable<FrontendWindow> {
	public TrackerTablePanel(ProbeTrackerView view) {
		super(view);
		initTable();
		ChartTableSupport.install(this, view);
	}

	@Override
	protected boolean showsTotals() {
		return false;
	}

	@Override
	protected boolean isPercentageMode() {
		return ChartTableSupport.isPercentageMode(this);
	}

	@Override
	public int getDisplayMode() {
		return ChartTableSupport.getDisplayMode(this);
	}
}
