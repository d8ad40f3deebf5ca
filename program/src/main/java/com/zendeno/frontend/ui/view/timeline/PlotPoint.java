package com.zendeno.frontend.ui.view.timeline;

/**
 * A sample of a plotted series: its time (ms) and its value as it is shown.
 */
public class PlotPoint {

    private final int time;
    /**
     * Already formatted for display, with grouping and the unit.
     */
    private final String text;

    public PlotPoint(int time, String text) {
        this.time = time;
        this.text = text;
    }

    public int getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
