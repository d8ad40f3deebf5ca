package com.zendeno.core.api.progress;

import com.zendeno.core.comm.event.ProgressHint;

/**
 * The phases of long-running work whose progress is reported to the user.
 */
public enum ProgressType {
    SCANNING_HEAP_DUMP("Scanning heap dump"),
    INITIALIZING_HEAP_DUMP("Initializing heap dump"),
    CALCULATING_RETAINED_SIZE("Calculating retained sizes"),
    STORING_ANALYSIS("Storing analysis"),
    CREATING_DATA_SET("Creating data set"),
    COLLECTING_DATA("Collecting data"),
    RETRANSFORMING_CLASSES("Retransforming classes"),
    TRANSFERRING_SNAPSHOT("Transferring snapshot"),
    TRANSFERRING_HEAP_DUMP("Transferring heap dump");

    /**
     * The display text, not the constant's name().
     */
    private final String name;

    ProgressType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The message shown in a progress dialog.
     */
    public String getMessage() {
        // The same text as getName.
        return name;
    }

    /**
     * How the step can be avoided: retained sizes are an option of the heap dump analysis
     * (AnalysisOptions.getComputeRetained), storing the analysis is the general settings' choice
     * (GeneralSettings.isStoreHeapDumpAnalysis); the other steps can't be.
     */
    public ProgressHint getHint() {
        // Only these two phases have a hint. Any new constant gets NONE unless it is added here.
        switch (this) {
            case CALCULATING_RETAINED_SIZE:
                return ProgressHint.OPTION;
            case STORING_ANALYSIS:
                return ProgressHint.GENERAL_SETTING;
            default:
                return ProgressHint.NONE;
        }
    }
}
