/*
 * Collects the probe comparisons under the "probe" key: a hot spot comparison, a call tree
 * comparison and a telemetry comparison. Each one is created fresh with this group as its owner.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.settings.comparison.ComparisonSettings;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;

import java.util.ArrayList;
import java.util.List;

public class ProbeComparisonGroup extends ComparisonPageList {
	public ProbeComparisonGroup(ComparisonFrontend frontend, ComparisonSettings settings) {
		super("probe", frontend, settings);
	}

	@Override
	protected List<Comparison> createComparisons() {
		List<Comparison> comparisons = new ArrayList<Comparison>();
		// The comparisons are added in this order, and that is the order of the returned list.
		comparisons.add(new ProbeHotSpotComparison(this));
		comparisons.add(new ProbeCallTreeComparison(this));
		comparisons.add(new TelemetryComparison(this));
		return comparisons;
	}

	@Override
	protected String getDefaultOption() {
		// Returns null instead of naming one of the comparisons above as the default option.
		return null;
	}
}
