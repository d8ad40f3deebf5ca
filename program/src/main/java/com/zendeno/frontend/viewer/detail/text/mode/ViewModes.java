package com.zendeno.frontend.viewer.detail.text.mode;

/**
 * How the detail dialog shows a text.
 */
public final class ViewModes {
    public enum ViewMode {
        /** Plain text, wrapped at the dialog's width. */
        PLAIN,
        /** Plain text, each line on one line. */
        PLAIN_NO_WRAP,
        /** The lines of a JavaScript stack trace, their sources marked. */
        JAVA_SCRIPT_STACKTRACE
    }

    /**
     * Holds only the ViewMode enum, so it is never instantiated.
     */
    private ViewModes() {
    }
}
