package com.jidesoft.grid;

import java.awt.Color;

/**
 * Stand-in for the commercial JIDE grid's cell style (jide-oss lacks it): the colours a
 * {@link StyleModel} gives a cell; null keeps the table's own.
 */
public class CellStyle {
    private Color background;
    private Color foreground;

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
}
