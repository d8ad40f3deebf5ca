package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;

/**
 * The custom probe dialog's "Payload" tab.
 */
public class PayloadTab extends CustomProbeTab {
    /**
     * The tab is registered under this name, and activate selects it by it.
     */
    public static final String TAB_NAME = "Payload";

    public PayloadTab(CustomProbeDialog dialog) {
        super(dialog, TAB_NAME);
    }
}
