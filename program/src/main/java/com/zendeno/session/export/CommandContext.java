package com.zendeno.session.export;

/**
 * The formats a view is exported to, each known by its lower-case file extension.
 */
public enum CommandContext {
    /**
     * HTML is the only rendered-view export. CSV and XML export the view's data.
     */
    HTML("html", true),
    CSV("csv", false),
    XML("xml", false);

    private final String extension;
    private final boolean viewExport;

    CommandContext(String extension, boolean viewExport) {
        this.extension = extension;
        this.viewExport = viewExport;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * True for a rendered view, false for the view's data.
     */
    public boolean isViewExport() {
        return viewExport;
    }
}
