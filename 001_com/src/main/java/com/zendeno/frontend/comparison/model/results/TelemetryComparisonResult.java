package com.zendeno.frontend.comparison.model.results;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.settings.comparison.ComparisonSettings;

/**
 * The result of comparing the selected measurements of a probe's telemetry group between snapshots, with the parameters its pages put in; it is
 * shown and exported with the comparison settings.
 */
public class TelemetryComparisonResult extends ComparisonResult {
    private final ComparisonSettings settings;
    private ExportPanel exportPanel;

    public TelemetryComparisonResult(ComparisonContext context, ComparisonSettings settings) {
        super(context);
        this.settings = settings;
    }

    public ComparisonSettings getSettings() {
        return settings;
    }

    @Override
    public ExportPanel getExportPanel() {
        if (exportPanel == null) {
            exportPanel = new ParameterExport("Telemetry comparison", getContext());
        }
        return exportPanel;
    }
}
