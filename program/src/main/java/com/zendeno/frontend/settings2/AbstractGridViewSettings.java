/*
 * Adds a vertical-axis grid line choice to a chart view's settings dialog, on top of the parent's
 * controls. Each step runs beside the parent's: the choice is built after super.initControls,
 * loaded after the parent's load, saved before the parent's save, and its row is what addControls
 * contributes. Subclasses supply the chart config and the view name. The chart config doubles as
 * the time settings.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.util.StringUtil;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.config.views.options.GridLines;
import com.zendeno.frontend.base.DialogHost;

import javax.swing.JPanel;

public abstract class AbstractGridViewSettings<F extends DialogHost> extends MonitorSettingsView<F> {

    private RadioSelector<GridLines> gridLinesBox;

    protected AbstractGridViewSettings(F owner) {
        super(owner);
    }

    protected abstract ChartViewConfig getChartSettings();

    @Override
    protected void loadControls() {
        super.loadControls();
        gridLinesBox.setSelectedValue(getChartSettings().getGridLines());
    }

    @Override
    protected boolean saveControls() {
        // The grid line choice is stored first, and the parent's result alone decides whether the
        // save counts as successful.
        getChartSettings().setGridLines(gridLinesBox.getSelectedValue());
        return super.saveControls();
    }

    @Override
    protected void initControls() {
        super.initControls();
        gridLinesBox = new RadioSelector<GridLines>(GridLines.values());
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();

        String viewName = StringUtil.capitalize(getViewName());
        setTitle(viewName + " View Settings");
    }

    protected abstract String getViewName();

    protected boolean supportsDistribution() {
        return true;
    }

    @Override
    protected void addControls(JPanel panel) {
        // TelemetrySettingsView calls this before adding its own row, so the grid line row comes
        // first there.
        panel.add(createChoiceRow("Grid Lines for Vertical Axis", gridLinesBox));
    }

    @Override
    protected TimeSettings getGraphSettings() {
        return getChartSettings();
    }

}
