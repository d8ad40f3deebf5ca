package com.zendeno.core.comm.event;

/**
 * How the user can avoid a step of long-running work whose progress is shown: not at all, by an
 * option of the heap dump analysis in the file chooser, by the analysis type of the general
 * settings, or while it runs (the progress dialog's Skip button).
 */
public enum ProgressHint {
    /**
     * NONE has no footer, so getFooter returns null and no line is shown.
     */
    NONE(null),
    OPTION("Can be skipped with the heap dump analysis options"),
    GENERAL_SETTING("Can be skipped with the heap dump analysis type of the general settings"),
    /**
     * The step can be skipped only while it runs, with the Skip button.
     */
    INTERACTIVE("Can be skipped");

    private final String footer;

    ProgressHint(String footer) {
        this.footer = footer;
    }

    /**
     * The line shown below the progress, or null.
     */
    public String getFooter() {
        return footer;
    }
}
