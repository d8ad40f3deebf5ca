/*
 * CPU hot spot view settings: supplies the settings key, the session's hot spot call node settings
 * and the dialog title.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.frontend.FrontendWindow;

public class HotSpotSettings extends HotSpotSettings2 {

    private static final String SETTINGS_KEY = "zendeno.views.cpu.hotspots.settings";

    public HotSpotSettings(FrontendWindow owner) {
        super(owner);
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected CallNodeSettings getHotSpotData() {
        return getWindow().getSessionConfig().getHotSpotSettings();
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();
        // Set after the parent's layout has run.
        setTitle("Hot Spot View Settings");
    }

}
