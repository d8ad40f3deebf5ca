package com.zendeno.frontend.comparison.model.results;

import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.settings.comparison.ComparisonSettings;

/**
 * The result of comparing the hot spots of the selected probe between snapshots, with the parameters its pages put in; it is
 * shown and exported with the comparison settings.
 */
public class HotSpotComparisonResult extends ComparisonResult {
    private final ComparisonSettings settings;
    private ExportPanel exportPanel;

    public HotSpotComparisonResult(ComparisonContext context, ComparisonSettings settings) {
        super(context);
        this.settings = settings;
    }

    public ComparisonSettings getSettings() {
        return settings;
    }

    @Override
    public ExportPanel getExportPanel() {
        if (exportPanel == null) {
            exportPanel = new ParameterExport("Probe hot spot comparison", getContext());
        }
        return exportPanel;
    }
}
