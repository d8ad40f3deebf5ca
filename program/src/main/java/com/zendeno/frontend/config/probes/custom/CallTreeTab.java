package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;

/**
 * The custom probe dialog's "Call Tree" tab.
 */
public class CallTreeTab extends CustomProbeTab {
    /**
     * The tab is registered under this name, and activate selects it by it.
     */
    public static final String TAB_NAME = "Call Tree";

    public CallTreeTab(CustomProbeDialog dialog) {
        super(dialog, TAB_NAME);
    }
}
