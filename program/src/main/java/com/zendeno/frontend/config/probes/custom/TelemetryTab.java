package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;

/**
 * The custom probe dialog's "Telemetries" tab.
 */
public class TelemetryTab extends CustomProbeTab {
    /**
     * The tab is registered under this name, and activate selects it by it.
     */
    public static final String TAB_NAME = "Telemetries";

    public TelemetryTab(CustomProbeDialog dialog) {
        super(dialog, TAB_NAME);
    }
}
