/*
 * Options page for the probe hot spot and call tree comparisons; it is not expandable and always
 * uses ThreadStatus.ALL as its scope.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.comparison.wizard.common.ComparisonOptionsPage;

public class ProbeComparisonOptions extends ComparisonOptionsPage {
	public ProbeComparisonOptions(ProbeComparison comparison) {
		super(comparison);
	}

	@Override
	protected boolean isExpandable() {
		return false;
	}

	@Override
	protected ThreadStatus getScope() {
		return ThreadStatus.ALL;
	}
}
