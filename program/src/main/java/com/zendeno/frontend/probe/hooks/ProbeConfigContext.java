package com.zendeno.frontend.probe.hooks;

import com.zendeno.frontend.views.probe.ProbeSession;

/**
 * What a probe settings panel ({@link ProbeConfigPanelBase}) edits: the configuration object of
 * the probe (its hooks, its script), and the probe selected in the settings, whose scripts the
 * panel's script fields are compiled for.
 */
public interface ProbeConfigContext {

    /** The configuration object the panel edits. */
    Object getConfigObject();

    /** Where the probe settings keep the probe that is selected. */
    ProbeSelector getProbeController();

    /** The probe selected in the probe settings. */
    interface ProbeSelector {
        /**
         * The probe selected in the settings now, the one the panel's script fields are compiled
         * for.
         */
        ProbeSession getSelectedProbe();
    }
}
