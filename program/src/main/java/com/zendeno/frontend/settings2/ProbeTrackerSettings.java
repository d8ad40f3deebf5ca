/*
 * Grid view settings dialog for the probe tracker, built in the constructor. getChartSettings and
 * getTimeSettings both return getTrackerSettings, which fetches the tracker config from the
 * window's session config on each call, so chart and time edits go to the same source.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.model.view.TimeSettings;

/**
 * Grid view settings for the probe tracker. Chart and time options share the tracker's
 * TelemetryViewConfig object.
 */
public class ProbeTrackerSettings extends AbstractGridViewSettings<FrontendWindow> {
  private static final String SETTINGS_KEY = "zendeno.views.probes.timeLine";

  public ProbeTrackerSettings(FrontendWindow window) {
    super(window);
    initDialog();
  }

  /**
   * Not private, so a subclass can redirect both the chart and the time options by overriding this
   * one method.
   */
  protected TelemetryViewConfig getTrackerSettings() {
    return getWindow().getSessionConfig().getProbeTrackerSettings();
  }
  
  @Override
  protected String getViewName() {
    return "Probe tracker";
  }

  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }

  @Override
  protected ChartViewConfig getChartSettings() {
    return getTrackerSettings();
  }

  @Override
  protected TimeSettings getTimeSettings() {
    return getTrackerSettings();
  }
}
