/*
 * Edits five thread-state display flags of the session's threads monitor config, one checkbox per
 * flag. createComponents builds the boxes, and buildContent places them in a single "Show Threads"
 * panel. The base calls loadSettings on each showing to copy the flags into the boxes.
 * isValidToSave copies them back and never blocks the save.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.ThreadsMonitorConfig;
import com.zendeno.session.settings.ViewSettings;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Threads monitor settings: one checkbox for each thread state shown.
 */
public class ThreadsMonitorSettings extends SettingsView<FrontendWindow> {
  private static final String SETTINGS_KEY = "zendeno.views.threads.monitor.settings";

  private JCheckBox runnableBox;
  private JCheckBox waitingBox;
  private JCheckBox blockedBox;
  private JCheckBox netIoBox;
  private JCheckBox deadBox;
  
  public ThreadsMonitorSettings(FrontendWindow window) {
    super(window);
    setTabbed(false);
    initDialog();
  }
  
  @Override
  public ViewSettings prepareShow() {
    return getMonitorSettings();
  }

  /**
   * The config is looked up on every call, not cached, so load and save use whatever object the
   * session config holds at that moment.
   */
  protected ThreadsMonitorConfig getMonitorSettings() {
    return getWindow().getSessionConfig().getThreadsMonitorConfig();
  }

  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }

  @Override
  protected void loadSettings() {
    // Each checkbox maps one-to-one to a flag. Load, save and the panel list them in the same
    // order.
    ThreadsMonitorConfig settings = getMonitorSettings();
    runnableBox.setSelected(settings.isShowRunnable());
    waitingBox.setSelected(settings.isShowWaiting());
    blockedBox.setSelected(settings.isShowBlocked());
    netIoBox.setSelected(settings.isShowNetIo());
    deadBox.setSelected(settings.isShowDead());
  }
  
  @Override
  protected boolean isValidToSave() {
    // Every flag is overwritten, so an unchecked box stores false rather than keeping the old
    // value.
    ThreadsMonitorConfig settings = getMonitorSettings();
    settings.setShowRunnable(runnableBox.isSelected());
    settings.setShowWaiting(waitingBox.isSelected());
    settings.setShowBlocked(blockedBox.isSelected());
    settings.setShowNetIo(netIoBox.isSelected());
    settings.setShowDead(deadBox.isSelected());
    // There is no input to validate here, so saving always goes ahead.
    return true;
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    runnableBox = new JCheckBox("Show runnable threads");
    waitingBox = new JCheckBox("Show waiting threads");
    blockedBox = new JCheckBox("Show blocked threads");
    netIoBox = new JCheckBox("Show threads in net I/O");
    deadBox = new JCheckBox("Show dead threads");
  }

  @Override
  protected void buildContent() {
    super.buildContent();
    // The title is set after the base has built the content.
    setTitle("Threads Monitor View Settings");
    // The panel is added to the flat panel only after the base has built its content.
    getFlatPanel().add(createShowThreadsPanel());
  }

  private JPanel createShowThreadsPanel() {
    // The order of the add calls sets the top-to-bottom order of the checkboxes in the dialog.
    JPanel panel = createVerticalPanel("Show Threads");
    panel.add(runnableBox);
    panel.add(waitingBox);
    panel.add(blockedBox);
    panel.add(netIoBox);
    panel.add(deadBox);
    return panel;
  }
}
