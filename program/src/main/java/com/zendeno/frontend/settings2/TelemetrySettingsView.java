/*
 * Telemetry view settings that add a preferred graph type choice to the grid line setting. The
 * session's telemetry view config serves as the chart settings, the time settings and the graph
 * type source. The graph type loads after the parent's controls and saves before the parent's
 * save, and its row follows the grid line row.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.config.views.options.GraphType;
import com.zendeno.frontend.FrontendWindow;

import javax.swing.JPanel;

public class TelemetrySettingsView extends AbstractViewSettings<FrontendWindow> {

    private static final String SETTINGS_KEY = "zendeno.views.telemetry.settings";

    private RadioSelector<GraphType> graphTypeBox;

    public TelemetrySettingsView(FrontendWindow owner) {
        super(owner);
        setupDialog();
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    protected TelemetryViewConfig getTelemetrySettings() {
        return getWindow().getSessionConfig().getTelemetryViewConfig();
    }

    @Override
    protected String getViewName() {
        return "VM telemetry";
    }

    @Override
    protected void loadControls() {
        super.loadControls();
        // The parent loads the grid line choice first, from this same telemetry config.
        graphTypeBox.setSelectedValue(getTelemetrySettings().getGraphType());
    }

    @Override
    protected boolean saveControls() {
        getTelemetrySettings().setGraphType(graphTypeBox.getSelectedValue());
        // The graph type is stored first, and the parent's result decides whether the save
        // succeeds.
        return super.saveControls();
    }

    @Override
    protected void initControls() {
        super.initControls();
        graphTypeBox = new RadioSelector<GraphType>(GraphType.values());
    }

    @Override
    protected void addControls(JPanel panel) {
        super.addControls(panel);
        // Added after the parent's row, so the graph type choice sits below the grid line choice.
        panel.add(createChoiceRow("Preferred Graph Type", graphTypeBox));
    }

    @Override
    protected ChartViewConfig getChartSettings() {
        // Grid line load and save in the parent therefore act on the telemetry config.
        return getTelemetrySettings();
    }

    @Override
    protected TimeSettings getGraphSettings() {
        return getTelemetrySettings();
    }

}
