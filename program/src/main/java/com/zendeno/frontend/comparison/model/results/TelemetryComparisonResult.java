package com.zendeno.frontend.comparison.model.results;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.settings.comparison.ComparisonSettings;

/**
 * The result of comparing the selected measurements of a probe's telemetry group between snapshots, with the parameters its pages put in; it is
 * shown and exported with the comparison settings.
 */
public class TelemetryComparisonResult extends ComparisonResult {
    public TelemetryComparisonResult(ComparisonContext context, ComparisonSettings settings) {
        // This title heads the exported parameter table, while the window names the tab after the
        // comparison.
        super(context, settings, "Telemetry comparison");
    }
}
