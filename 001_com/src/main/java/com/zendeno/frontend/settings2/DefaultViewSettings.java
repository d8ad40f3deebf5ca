package com.zendeno.frontend.settings2;

import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.frontend.FrontendWindow;

/**
 * Settings dialog for the session's default chart config, with no settings key and an empty view
 * name.
 */
public class DefaultViewSettings extends AbstractGridViewSettings<FrontendWindow> {

    public DefaultViewSettings(FrontendWindow owner) {
        super(owner);
        setupDialog();
    }

    @Override
    public String getSettingsKey() {
        // A null key means this dialog has no settings key of its own.
        return null;
    }

    @Override
    protected ChartViewConfig getChartSettings() {
        return getOwnerWindow().getSessionConfig().getDefaultChartConfig();
    }

    @Override
    protected String getViewName() {
        // An empty name makes the base class title " View Settings".
        return "";
    }

    @Override
    protected TimeSettings getGraphSettings() {
        return getChartSettings();
    }

}
