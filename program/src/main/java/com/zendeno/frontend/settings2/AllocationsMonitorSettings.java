/*
 * Puts an AllocationCallTreePanel into a tree settings dialog for the session's primary allocation
 * call tree config. Loading delegates to the panel's onFocus, and saving delegates to its
 * applySettings.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.session.settings.ViewSettings;
import com.zendeno.frontend.FrontendWindow;

public class AllocationsMonitorSettings extends TreeSettingsView {

    private AllocationCallTreePanel callTreePanel;
    private static final String SETTINGS_KEY = "zendeno.views.memory.allocationsMonitor.settings";

    private boolean recordEnabled;

    public AllocationsMonitorSettings(FrontendWindow window, boolean recordEnabled) {
        super(window);
        // Stored before setupDialog runs. initControls passes it to the panel as the cumulative
        // flag, which decides whether the cumulate box is shown.
        this.recordEnabled = recordEnabled;
        setResetButtonVisible(false);
        setupDialog();
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    public ViewSettings getModel() {
        return getWindow().getSessionConfig().getAllocationTreeConfig();
    }

    @Override
    protected void loadControls() {
        callTreePanel.onFocus();
    }

    @Override
    protected boolean saveControls() {
        return callTreePanel.applySettings();
    }

    @Override
    protected void initControls() {
        super.initControls();
        // false selects the primary allocation tree config, the same one getModel returns.
        callTreePanel = new AllocationCallTreePanel(this, false, recordEnabled);
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();
        setTitle("Allocation Call Tree Settings");
        getContentPanel().add(callTreePanel);
    }

}
