package com.zendeno.frontend.comparison.model.results;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.settings.comparison.ComparisonSettings;

/**
 * The result of comparing the hot spots of the selected probe between snapshots, with the parameters its pages put in; it is
 * shown and exported with the comparison settings.
 */
public class HotSpotComparisonResult extends ComparisonResult {
    public HotSpotComparisonResult(ComparisonContext context, ComparisonSettings settings) {
        // This title heads the exported parameter table. The window's tab uses the comparison's
        // own title instead.
        super(context, settings, "Probe hot spot comparison");
    }
}
