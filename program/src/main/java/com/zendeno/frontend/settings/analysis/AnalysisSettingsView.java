package com.zendeno.frontend.settings.analysis;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings2.TransientSettingsBase;

/**
 * The settings dialog an analysis of a call tree shows for its nodes: the CPU tree settings
 * ({@code CpuSettingsView}) or the allocation tree settings ({@code TreeSettingsView}).
 */
@SuppressWarnings("serial")
public abstract class AnalysisSettingsView extends TransientSettingsBase {

    /**
     * Passes the owning window to the base unchanged. The subclasses supply the settings.
     */
    protected AnalysisSettingsView(FrontendWindow owner) {
        super(owner);
    }
}
