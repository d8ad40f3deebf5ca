package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * The config synchronization options of a remote session in a dialog of their own; the settings
 * panel that opens it takes the options from its panel when the session is saved.
 */
@SuppressWarnings("serial")
public class ConfigSyncDialog extends ConfigurableDialog {
  private final ConfigSyncSettings syncPanel = new ConfigSyncSettings();

  /** The dialog is owned by the parent where that is a dialog (the session settings). */
  public ConfigSyncDialog(Window parent) {
    // Any other kind of window, or null, leaves the dialog without an owner.
    super(parent instanceof CustomDialog ? (CustomDialog) parent : null);
  }

  public ConfigSyncSettings getSyncPanel() {
    return syncPanel;
  }

  @Override
  protected String getDialogTitle() {
    return "Config Synchronization Options";
  }

  @Override
  protected String getHeaderText() {
    return "Choose how the config file is brought to the remote machine when the profiling settings change.";
  }

  @Override
  protected JComponent getMainComponent() {
    return syncPanel;
  }

  @Override
  protected boolean apply() {
    // Fails when the chosen mode lacks its directory or command. The panel has already shown the
    // warning by then.
    return syncPanel.checkInput();
  }
}
