package com.zendeno.frontend.ui.settings;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings2.CpuSettingsView;
import com.zendeno.model.view.CallNodeSettings;

/**
 * The node settings of a probe's hot spots (the session's probe hot spot settings): times only for
 * a probe that times its events; hot spots have no self time and no display threshold.
 */
public class ProbeCpuSettingsView extends CpuSettingsView {
    /** Whether the probe is timed while the base builds the dialog, before the field is set. */
    private static final ThreadLocal<Boolean> TIMED = new ThreadLocal<Boolean>();

    private Boolean timed;

    public ProbeCpuSettingsView(FrontendWindow session, boolean timed) {
        super(remember(session, timed));
        this.timed = timed;
        TIMED.remove();
    }

    private static FrontendWindow remember(FrontendWindow session, boolean timed) {
        TIMED.set(timed);
        return session;
    }

    @Override
    protected CallNodeSettings getCallNodeSettings() {
        return getWindow().getSessionConfig().getProbeHotSpotSettings();
    }

    @Override
    protected boolean isTimeShown() {
        return timed != null ? timed : Boolean.TRUE.equals(TIMED.get());
    }

    @Override
    protected boolean isSelfTimeShown() {
        return false;
    }

    @Override
    protected boolean isThresholdShown() {
        return false;
    }
}
