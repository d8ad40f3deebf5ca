package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.NodeSettings;
import com.zendeno.model.view.ProbeSettings;
import com.zendeno.model.view.TimeSettings;

/**
 * Grid view settings for the probe tracker. Chart and time options share the tracker's
 * ProbeSettings object.
 */
public class ProbeTrackerSettings extends AbstractGridViewSettings<FrontendWindow> {
  private static final String SETTINGS_KEY = "zendeno.views.probes.timeLine";

  public ProbeTrackerSettings(FrontendWindow owner2) {
    super(owner2);
    initDialog();
  }

  protected ProbeSettings getTrackerSettings() {
    return getOwner2().getSessionSettings().getProbeTrackerSettings();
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
  protected NodeSettings getChartSettings() {
    // getTimeSettings returns this same object, so all options are written to one instance.
    return getTrackerSettings();
  }

  @Override
  protected TimeSettings getTimeSettings() {
    return getTrackerSettings();
  }
}
