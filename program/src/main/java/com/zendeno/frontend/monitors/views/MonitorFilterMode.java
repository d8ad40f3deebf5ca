/*
 * Three filter choices for monitor tables. Their labels reach the user through toString, since
 * MonitorThresholdFilter offers these values as its filter options.
 */
package com.zendeno.frontend.monitors.views;

import com.zendeno.frontend.ui.detail.FilterOption;

public enum MonitorFilterMode implements FilterOption {
    ALL("Waiting and blocking"),
    WAITING("Waiting only"),
    BLOCKING("Blocking only");

    private String label;

    private MonitorFilterMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
