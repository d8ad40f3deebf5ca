/*
 * Defines the probe call tree variant of the probe comparisons. Probe selection, CLI options and
 * snapshot analysis come from ProbeComparison, so this class only adds its title, its id, its
 * description and a ProbeCallTreeResult built from the context and the comparison settings.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.model.results.ProbeCallTreeResult;

public class ProbeCallTreeComparison extends ProbeComparison {
	public ProbeCallTreeComparison(ProbeComparisonGroup group) {
		super(group);
	}

	@Override
	public String getTitle() {
		return "Probe call tree comparison";
	}

	@Override
	public String getId() {
		return "ProbeCallTree";
	}

	@Override
	public String getDescription() {
		return "Calculates a differential probe call tree of two snapshots. Use this comparison to show a detailed analysis of of the performance changes between two runs.";
	}

	@Override
	protected ComparisonResult createResult(ComparisonContext context) {
		return new ProbeCallTreeResult(context, getSettings());
	}
}
