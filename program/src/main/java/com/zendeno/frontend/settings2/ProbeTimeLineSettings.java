/*
 * Time line settings dialog for probes that reads its TimeLineSettings from the window's session
 * config and builds itself in the constructor.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.TimeLineSettings;
import com.zendeno.model.view.TimeSettings;

public class ProbeTimeLineSettings extends TimeLineSettingsBase {
  public ProbeTimeLineSettings(FrontendWindow window) {
    super(window);
    initDialog();
  }

  @Override
  protected String getSettingsKey() {
    return "zendeno.views.probes.timeLine";
  }

  @Override
  protected TimeLineSettings getTimeLineSettings() {
    return getWindow().getSessionConfig().getProbeTimeLineSettings();
  }

  @Override
  protected void buildContent() {
    super.buildContent();
    // Set after the base content is built, so this is the title in place once building ends.
    setTitle("Probe Time Line View Settings");
  }

  @Override
  protected TimeSettings getTimeSettings() {
    // Returns the same object as the getTimeSettings inherited from TimeLineSettingsBase.
    return getTimeLineSettings();
  }
}
