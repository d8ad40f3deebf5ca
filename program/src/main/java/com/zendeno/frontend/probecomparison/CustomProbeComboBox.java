package com.zendeno.frontend.probecomparison;

import com.zendeno.agent.probe.Probe;

/**
 * Combo box with available probes to choose from.
 */
public class CustomProbeComboBox extends SortedComboBox<Probe> {
	public CustomProbeComboBox() {
		super(Probe.class);
	}

	@Override
	protected String getLabel(Probe probe) {
		return probe.getName();
	}

	@Override
	protected String getNoItemsText() {
		return "[no custom probes found]";
	}
}
