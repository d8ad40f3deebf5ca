package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.CallNodeSettings;

/**
 * Hot spot settings for probes. Whether the time options are shown depends on a constructor
 * argument.
 */
public class ProbeHotSpotSettings extends HotSpotSettings2 {
  private boolean flag;

  public ProbeHotSpotSettings(FrontendWindow owner2, boolean retainedSizeAvailable) {
    super(owner2);
    flag = retainedSizeAvailable;
  }

  @Override
  protected String getSettingsKey() {
    return "zendeno.views.probes.hotSpots";
  }

  @Override
  protected CallNodeSettings getCallNodeSettings() {
    return getOwner2().getSessionConfig().getProbeHotSpotSettings();
  }

  @Override
  protected boolean isTimeShown() {
    // Returns the value passed to the constructor as retainedSizeAvailable.
    return flag;
  }
  
  @Override
  protected void buildContent() {
    super.buildContent();
    // The title is set after the base has built the content.
    setTitle("Probe Hot Spot View Settings");
  }
}
