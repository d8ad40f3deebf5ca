package com.zendeno.frontend.views.probe.controls;

import com.zendeno.frontend.probecomparison.SortedComboBox;
import com.zendeno.session.ProbeData;

/**
 * Combo box with the built-in probes recorded in the compared snapshots, to choose one from.
 */
public class BuiltInProbeComboBox extends SortedComboBox<ProbeData> {
	public BuiltInProbeComboBox() {
		super(ProbeData.class);
	}

	@Override
	protected String getLabel(ProbeData probe) {
		// The probe's name is all the box shows of it.
		return probe.getName();
	}

	@Override
	protected String getNoItemsText() {
		// Shown instead of an empty list when no built-in probe is there to choose.
		return "[no built-in probes found]";
	}
}
