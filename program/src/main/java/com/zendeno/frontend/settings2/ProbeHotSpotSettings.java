package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.CallNodeSettings;

/**
 * Hot spot settings for probes. Whether the time options are shown depends on a constructor
 * argument.
 */
public class ProbeHotSpotSettings extends HotSpotSettings2 {
  /** The argument while the base builds the dialog in its constructor, before the field is set. */
  private static final ThreadLocal<Boolean> BUILDING = new ThreadLocal<Boolean>();

  private Boolean flag;

  public ProbeHotSpotSettings(FrontendWindow window, boolean retainedSizeAvailable) {
    super(remember(window, retainedSizeAvailable));
    flag = retainedSizeAvailable;
    BUILDING.remove();
  }

  private static FrontendWindow remember(FrontendWindow window, boolean retainedSizeAvailable) {
    BUILDING.set(retainedSizeAvailable);
    return window;
  }

  @Override
  protected String getSettingsKey() {
    return "zendeno.views.probes.hotSpots";
  }

  @Override
  protected CallNodeSettings getCallNodeSettings() {
    return getWindow().getSessionConfig().getProbeHotSpotSettings();
  }

  @Override
  protected boolean isTimeShown() {
    // Returns the value passed to the constructor as retainedSizeAvailable.
    return flag != null ? flag : Boolean.TRUE.equals(BUILDING.get());
  }
  
  @Override
  protected void buildUi() {
    super.buildUi();
    // The title is set after the base has built the content (and named the hot spot settings).
    setTitle("Probe Hot Spot View Settings");
  }
}
