package com.zendeno.frontend.detail.ui.columns;

/**
 * The header value of a table column: its name, which the header shows, and a tool tip that
 * explains the column.
 */
public class ColumnHeader {

    private final String name;
    private final String toolTip;

    public ColumnHeader(String name, String toolTip) {
        this.name = name;
        this.toolTip = toolTip;
    }

    public String getName() {
        return name;
    }

    public String getToolTip() {
        return toolTip;
    }

    /**
     * A header that renders its value as text shows the name alone; the tool tip is read
     * separately.
     */
    @Override
    public String toString() {
        return name;
    }
}
