package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;

/**
 * The custom probe dialog's "Interception" tab.
 */
public class InterceptionTab extends CustomProbeTab {
    /**
     * The tab is registered under this name, and activate selects it by it.
     */
    public static final String TAB_NAME = "Interception";

    public InterceptionTab(CustomProbeDialog dialog) {
        super(dialog, TAB_NAME);
    }
}
