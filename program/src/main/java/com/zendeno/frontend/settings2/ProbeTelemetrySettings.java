/*
 * Concrete graph-type settings dialog for probe telemetry comparisons, which builds its dialog in
 * the constructor once the base is set up. getChartSettings and getTimeSettings both go through
 * getProbeSettings. That method asks the window's session config on each call, so chart and time
 * edits land on whatever object the session config returns there.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.model.view.TimeSettings;

/**
 * Graph-type settings for probe telemetry comparisons. One TelemetryViewConfig object serves as both the
 * chart settings and the time settings.
 */
public class ProbeTelemetrySettings extends AbstractGraphTypeViewSettings {
  private static final String SETTINGS_KEY = "zendeno.comparisons.probes.telemetry.settings";

  public ProbeTelemetrySettings(FrontendWindow window) {
    super(window);
    initDialog();
  }

  @Override
  protected TelemetryViewConfig getProbeSettings() {
    return getWindow().getSessionConfig().getProbeTelemetryComparisonSettings();
  }

  @Override
  protected String getViewName() {
    return "Probe Telemetries";
  }

  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }

  @Override
  protected ChartViewConfig getChartSettings() {
    return getProbeSettings();
  }
  
  @Override
  protected TimeSettings getTimeSettings() {
    return getProbeSettings();
  }
}
