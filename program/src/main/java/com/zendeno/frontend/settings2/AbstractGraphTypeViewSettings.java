/*
 * Adds a graph type radio choice to the grid line settings dialog, reading and writing it on the
 * config that getTelemetrySettings returns. That same config is also handed out as chart and graph
 * settings, so the inherited grid line load and save act on the same object. Loading runs the
 * superclass first; saving writes the graph type before the superclass save.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.config.views.options.GraphType;
import com.zendeno.frontend.FrontendWindow;

import javax.swing.JPanel;

/**
 * Base for chart settings views that add a graph type choice on top of the grid line choice.
 */
public abstract class AbstractGraphTypeViewSettings extends AbstractGridViewSettings<FrontendWindow> {

    /**
     * Created in initControls, so loadControls and addControls depend on that having run first.
     */
    private RadioSelector<GraphType> graphTypeBox;

    protected AbstractGraphTypeViewSettings(FrontendWindow owner) {
        super(owner);
        setupDialog();
    }

    /**
     * The returned config is used as chart, graph and graph type settings alike.
     */
    protected TelemetryViewConfig getTelemetrySettings() {
        // Resolved on every call through getProbeSettings, so overriding that hook changes the
        // config used by loading, saving and both getters.
        return getProbeSettings();
    }

    protected TelemetryViewConfig getProbeSettings() {
        return null;
    }

    @Override
    protected void loadControls() {
        super.loadControls();
        graphTypeBox.setSelectedValue(getTelemetrySettings().getGraphType());
    }

    @Override
    protected boolean saveControls() {
        // The superclass save runs after the graph type is stored, and its result becomes this
        // method's result.
        getTelemetrySettings().setGraphType(graphTypeBox.getSelectedValue());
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
        // Added after the inherited grid line row, so it appears below that row.
        panel.add(createChoiceRow("Graph Type (where applicable)", graphTypeBox));
    }

    @Override
    protected ChartViewConfig getChartSettings() {
        return getTelemetrySettings();
    }

    @Override
    protected TimeSettings getGraphSettings() {
        return getTelemetrySettings();
    }

}
