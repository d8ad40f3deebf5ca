/*
 * Settings dialog for the usage table history that hands all of its work to a
 * RecordingThresholdsPanel. loadSettings has the panel read the settings each time the dialog is
 * shown. isValidToSave returns whatever applySettings reports, so a false result stops the save.
 * prepareShow reports the session's monitor recording settings as the settings the dialog edits.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.settings.ViewSettings;

public class UsageTableHistorySettings extends SettingsView<FrontendWindow> {
  private static final String SETTINGS_KEY = "zendeno.views.monitors.usageTableHistory.settings";

  private RecordingThresholdsPanel recordingThresholds;
  
  public UsageTableHistorySettings(FrontendWindow window) {
    super(window);
    setTabbed(false);
    initDialog();
  }

  @Override
  public ViewSettings prepareShow() {
    return getWindow().getSessionConfig().getMonitorRecordingSettings();
  }
  
  @Override
  protected void loadSettings() {
    recordingThresholds.readSettings();
  }

  @Override
  protected boolean isValidToSave() {
    return recordingThresholds.applySettings();
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    recordingThresholds = new RecordingThresholdsPanel(this);
  }
  
  @Override
  protected void buildContent() {
    super.buildContent();
    getFlatPanel().add(recordingThresholds, "growx");
  }

  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }
}
