/*
 * Grid view settings bound to the session's default chart config, which serves as both chart and
 * time settings. The dialog has no settings key and an empty view name.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.frontend.FrontendWindow;

public class DefaultViewSettings extends AbstractGridViewSettings<FrontendWindow> {

    public DefaultViewSettings(FrontendWindow owner) {
        super(owner);
        setupDialog();
    }

    @Override
    public String getSettingsKey() {
        return null;
    }

    @Override
    protected ChartViewConfig getChartSettings() {
        return getWindow().getSessionConfig().getDefaultChartConfig();
    }

    @Override
    protected String getViewName() {
        return "";
    }

    @Override
    protected TimeSettings getGraphSettings() {
        return getChartSettings();
    }


    /** Loads the controls where another dialog shows this one's content. */
    @Override
    protected void populate() {
        super.populate();
        // Runs after the parent's populate, so the controls show the default chart config.
        loadSettings();
    }

    /** Saves the controls where another dialog shows this one's content. */
    @Override
    protected boolean apply() {
        // The && short-circuits, so isValidToSave is only consulted when super.apply() returns
        // true.
        return super.apply() && isValidToSave();
    }
}
