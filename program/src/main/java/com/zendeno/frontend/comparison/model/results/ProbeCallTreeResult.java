package com.zendeno.frontend.comparison.model.results;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.settings.comparison.ComparisonSettings;

/**
 * The result of comparing the probe call trees of the selected probe between snapshots, with the parameters its pages put in; it is
 * shown and exported with the comparison settings.
 */
public class ProbeCallTreeResult extends ComparisonResult {
    public ProbeCallTreeResult(ComparisonContext context, ComparisonSettings settings) {
        // This title heads the exported parameter table. The result's tab in the window takes the
        // comparison's title.
        super(context, settings, "Probe call tree comparison");
    }
}
