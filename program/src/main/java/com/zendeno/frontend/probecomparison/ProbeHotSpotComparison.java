/*
 * Defines the probe hot spot variant of the probe comparisons. It inherits probe selection, CLI
 * options and snapshot analysis from ProbeComparison and only adds its title, its id, its
 * description and a HotSpotComparisonResult built from the context and the settings.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.model.results.HotSpotComparisonResult;

public class ProbeHotSpotComparison extends ProbeComparison {
	public ProbeHotSpotComparison(ProbeComparisonGroup group) {
		super(group);
	}

	@Override
	public String getTitle() {
		return "Probe hot spot comparison";
	}

	@Override
	public String getId() {
		return "ProbeHotSpots";
	}

	@Override
	public String getDescription() {
		return "Calculates a comparison of the hot spots of a selected probe between two snapshots. This works for all probes that " + "show a hot spots view.";
	}

	@Override
	protected ComparisonResult createResult(ComparisonContext context) {
		return new HotSpotComparisonResult(context, getSettings());
	}
}
