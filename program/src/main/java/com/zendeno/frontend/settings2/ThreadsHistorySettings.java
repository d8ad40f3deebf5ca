/*
 * Threads history view settings dialog that adds an Options panel, with check boxes for stack
 * trace tool tips and thread group names, to the time line options inherited from
 * TimeLineSettingsBase. A single ThreadsHistoryConfig from the session config backs all of these,
 * because getTimeLineSettings and getTimeSettings both return getHistorySettings. The Options
 * panel goes in through addTopPanels, so it sits above the Time Axis panel.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.ThreadsHistoryConfig;
import com.zendeno.model.view.TimeLineSettings;
import com.zendeno.model.view.TimeSettings;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ThreadsHistorySettings extends TimeLineSettingsBase {
  private static final String SETTINGS_KEY = "zendeno.views.threads.history.settings";

  private JCheckBox tooltipsBox;
  private JCheckBox threadGroupBox;
  
  public ThreadsHistorySettings(FrontendWindow window) {
    super(window);
    initDialog();
  }

  protected ThreadsHistoryConfig getHistorySettings() {
    return getWindow().getSessionConfig().getThreadsHistoryConfig();
  }
  
  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }

  @Override
  protected void loadSettings() {
    super.loadSettings();
    // super.loadSettings runs first to fill the inherited grid, bookmark, scale and background
    // controls.
    ThreadsHistoryConfig settings = getHistorySettings();
    tooltipsBox.setSelected(settings.isShowStackTraceToolTips());
    threadGroupBox.setSelected(settings.isShowThreadGroupNames());
  }

  @Override
  protected boolean isValidToSave() {
    ThreadsHistoryConfig settings = getHistorySettings();
    settings.setShowStackTraceToolTips(tooltipsBox.isSelected());
    settings.setShowThreadGroupNames(threadGroupBox.isSelected());
    // Both base levels return true, so these values are stored on every save along with the
    // inherited ones.
    return super.isValidToSave();
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    tooltipsBox = new JCheckBox("Show tool tips with stack traces from the locking history graph");
    threadGroupBox = new JCheckBox("Show thread group names in brackets");
  }
  
  @Override
  protected void buildContent() {
    super.buildContent();
    // Set after the base content is built, so this is the title in place afterwards.
    setTitle("Threads History View Settings");
  }

  @Override
  protected void addTopPanels(JPanel panel) {
    super.addTopPanels(panel);
    panel.add(createOptionsPanel());
  }
  
  private JPanel createOptionsPanel() {
    JPanel panel = createVerticalPanel("Options");
    panel.add(tooltipsBox);
    panel.add(threadGroupBox);
    return panel;
  }

  @Override
  protected TimeLineSettings getTimeLineSettings() {
    return getHistorySettings();
  }
  
  @Override
  protected TimeSettings getTimeSettings() {
    return getHistorySettings();
  }
}
