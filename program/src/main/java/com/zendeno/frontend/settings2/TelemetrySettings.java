/*
 * Telemetry view settings dialog that extends the monitor options with a preferred graph type row,
 * placed last through addBottomPanels. Both the time settings and the graph type come from the
 * session config's getTelemetryViewConfig. loadSettings fills the inherited controls before the
 * graph type, while isValidToSave stores the graph type before chaining to the base.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.config.views.options.GraphType;

import javax.swing.JPanel;

public class TelemetrySettings extends MonitorSettingsView<FrontendWindow> {
  private static final String SETTINGS_KEY = "zendeno.views.telemetry.settings";

  private RadioSelector<GraphType> graphTypeBox;

  public TelemetrySettings(FrontendWindow window) {
    super(window);
    initDialog();
  }

  @Override
  protected TimeSettings getTimeSettings() {
    return getWindow().getSessionConfig().getTelemetryViewConfig();
  }

  protected TelemetryViewConfig getGraphTypeSettings() {
    return getWindow().getSessionConfig().getTelemetryViewConfig();
  }

  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }

  @Override
  protected void loadSettings() {
    super.loadSettings();
    graphTypeBox.setSelectedValue(getGraphTypeSettings().getGraphType());
  }

  @Override
  protected boolean isValidToSave() {
    // Written before the base runs, and the base always returns true, so the graph type is stored
    // on every save.
    getGraphTypeSettings().setGraphType(graphTypeBox.getSelectedValue());
    return super.isValidToSave();
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    graphTypeBox = new RadioSelector<GraphType>(GraphType.values());
  }

  @Override
  protected void addBottomPanels(JPanel panel) {
    super.addBottomPanels(panel);
    panel.add(createHorizontalRow("Preferred Graph Type", graphTypeBox));
  }

}
