/*
 * Two choices for which XHR calls to show. Each carries the text displayed for it and the message
 * used when no call matches.
 */
package com.zendeno.frontend.views.cpu.javascript;

public enum XhrScope {
    RECORDED("XHR calls that were recorded in this JVM", "So far, no XHR calls have been recorded " +
            "in the browser that were handled in this JVM"), ALL("All XHR calls",
            "So far, no XHR calls have been recorded in the browser");

    private String label;
    private String emptyMessage;

    XhrScope(String label, String emptyMessage) {
        this.label = label;
        this.emptyMessage = emptyMessage;
    }

    public String getEmptyMessage() {
        return emptyMessage;
    }

    /**
     * Because toString returns the label, a list or combo box showing these constants displays the
     * label instead of the constant name.
     */
    public String toString() {
        return label;
    }
}
