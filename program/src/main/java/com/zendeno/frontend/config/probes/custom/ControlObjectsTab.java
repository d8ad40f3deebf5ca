package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;

/**
 * The custom probe dialog's "Control Objects" tab.
 */
public class ControlObjectsTab extends CustomProbeTab {
    /**
     * The tab is registered under this name, and activate selects it by it.
     */
    public static final String TAB_NAME = "Control Objects";

    public ControlObjectsTab(CustomProbeDialog dialog) {
        super(dialog, TAB_NAME);
    }
}
