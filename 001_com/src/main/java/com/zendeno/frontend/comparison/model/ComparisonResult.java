package com.zendeno.frontend.comparison.model;

import com.zendeno.frontend.ui.detail.ExportRequest;

import java.io.File;
import java.util.Properties;

/**
 * The result of a comparison, computed from the context its wizard filled.
 */
public abstract class ComparisonResult {

    /** The view of a result as the command line export drives it. */
    public interface ExportPanel {
        /** Takes the export options; false if one of them is wrong. */
        boolean loadSettings(Properties properties, String name);

        /** Exports the view as the request says; the file, or null if the export failed. */
        File exportData(ExportRequest request);
    }

    private final ComparisonContext context;

    protected ComparisonResult(ComparisonContext context) {
        this.context = context;
    }

    public ComparisonContext getContext() {
        return context;
    }

    /** The view that shows and exports this result. */
    public abstract ExportPanel getExportPanel();
}
