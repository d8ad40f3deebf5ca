/*
 * Grid view settings for the class tracker. The session's class tracker config serves as both the
 * chart settings and the time settings, and the dialog has its own settings key and a fixed view
 * name for its title.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.frontend.FrontendWindow;

public class ClassTrackerSettings extends AbstractGridViewSettings<FrontendWindow> {

    private static final String SETTINGS_KEY = "zendeno.views.memory.classTracker.settings";

    public ClassTrackerSettings(FrontendWindow owner) {
        super(owner);
        setupDialog();
    }

    @Override
    protected ChartViewConfig getChartSettings() {
        return getWindow().getSessionConfig().getClassTrackerConfig();
    }

    @Override
    protected String getViewName() {
        return "Class tracker";
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected TimeSettings getGraphSettings() {
        // The same config object getChartSettings returns.
        return getChartSettings();
    }

}
