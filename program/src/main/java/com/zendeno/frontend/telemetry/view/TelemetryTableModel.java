/*
 * Gives the telemetry view a filter section with no options and no initial text, and links it to
 * the telemetries help topic; any filter change makes the view apply its filter again.
 */
package com.zendeno.frontend.telemetry.view;

import com.welneria.framework.gui.HelpTopic;
import com.zendeno.frontend.ui.detail.FilterOption;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.ui.view.FilterSectionModel;

/**
 * Filter model with no options; a filter change only makes the view re-filter.
 */
public class TelemetryTableModel extends FilterSectionModel<FilterOption> {
	
	public TelemetryTableModel(TelemetryView m) {
		super(m);
	}

	/**
	 * This must call super, because the getFilterSection override below calls this method and
	 * would otherwise recurse.
	 */
	protected TelemetryView getTelemetryView() {
		return (TelemetryView) super.getFilterSection();
	}

	@Override
	protected HelpTopic getHelpTopic() {
		return HelpTopic.of("telemetries");
	}

	@Override
	public String getInitialText() {
		return null;
	}

	@Override
	protected FilterOption[] getOptions() {
		return new FilterOption[0];
	}

	@Override
	protected void onFilterChanged() {
		getTelemetryView().applyFilter();
	}
	
	@Override
	protected FilterSection getFilterSection() {
		return getTelemetryView();
	}

}
