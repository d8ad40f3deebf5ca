/*
 * Wizard page that asks whether the profiling agent should get its settings when the GUI connects
 * or from a config file read at startup, and collects the remote directory for that file. The
 * choice is a RadioSelector over SyncMode, the directory is a plain text field, and the other
 * synchronization options sit in a ConfigSyncSettings panel that the public getters delegate to.
 * buildPanel shows the selector only for remote connections and otherwise forces startup mode. In
 * startup mode, actionPerformed holds back Next until the directory is filled and the
 * ConfigSyncSettings input passes.
 */
package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.HintLabel;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.frontend.sessionsettings.ConfigSyncSettings;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ConfigSyncPage extends WizardPage {
  public static final String PAGE_ID = ConfigSyncPage.class.getName();

  /**
   * The two ways the agent can receive its settings; toString returns the label passed to each
   * constant.
   */
  private enum SyncMode {
    APPLY_ON_CONNECT("Apply configuration when connecting with the ZendeNo GUI"),
    APPLY_AT_STARTUP("Apply configuration at startup");
    
    private String label;

    private SyncMode(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }
  
  private JTextField configDirField;
  private RadioSelector<SyncMode> syncModeSelector;
  /**
   * Created in initComponents, and isConfigSyncEnabled, getRemoteConfigFile, isSyncOnChange,
   * getSyncString and setSession all go through it, so they need initComponents to have run.
   */
  private ConfigSyncSettings syncSettings;

  public ConfigSyncPage(WizardContext wizardContext) {
    super(wizardContext, PAGE_ID);

    initPage();
  }

  @Override
  public String getStepName() {
    return "Config synchronization";
  }

  @Override
  protected String getTitle() {
    return "Choose how to synchronize profiling settings";
  }

  public String getRemoteConfigDir() {
    // Trimmed, so " /opt/cfg " is returned as "/opt/cfg"; the emptiness test in actionPerformed
    // uses the same trim.
    return configDirField.getText().trim();
  }

  public boolean isConfigSyncEnabled() {
    return syncSettings.isEnabled();
  }
  
  public File getRemoteConfigFile() {
    return syncSettings.getConfigFile();
  }
  
  public boolean isSyncOnChange() {
    return syncSettings.isSyncOnChange();
  }
  
  public String getSyncString() {
    return syncSettings.getSyncString();
  }

  public void setSession(SessionConfig session) {
    syncSettings.setSession(session);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Checks run only for Next while startup mode is selected; in connect mode, or for any other
    // button, the event goes straight to the base handler.
    if (e.getSource() == nextButton && syncModeSelector.isSelected(SyncMode.APPLY_AT_STARTUP)) {
      if (configDirField.getText().trim().length() == 0) {
        FrontendUi.showMessage(getWizardContext(), "Please enter a remote config file location.", null, JOptionPane.OK_OPTION);
        configDirField.requestFocus();
        // Returning before super.actionPerformed means the base handler never sees this Next press
        // while the directory is empty.
        return;
      }
      if (!syncSettings.checkInput()) {
        return;
      }
    }
    super.actionPerformed(e);
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    configDirField = new JTextField();
    configDirField.setName("configDir");
    syncModeSelector = new RadioSelector<SyncMode>(SyncMode.values());
    syncSettings = new ConfigSyncSettings();
  }

  @Override
  public JPanel buildPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[][]"));
    boolean isRemote = getWizardContext().isRemoteConnection();
    
    panel.add(new HintLabel(getStartupMessage(isRemote)), "spanx, growx");

    String indent, mainParams;
    // For a remote connection the selector is shown and the fields below it are indented by one
    // radio button width, so with a width of 20 the settings panel gets "growx, spanx, gapleft
    // 20".
    if (isRemote) {
      indent = ", gapleft" + " " + UiMetrics.radioButtonWidth;
      mainParams = "spanx";
      syncModeSelector.addTo(panel, mainParams);
    } else {
      // Locally the selector is never added to the panel and startup mode is preselected, because
      // without a GUI connection the settings must come from the config file.
      indent = mainParams = "";
      syncModeSelector.select(SyncMode.APPLY_AT_STARTUP);
    }
        
    JLabel label = SwingStyles.bindEnabled(new JLabel("Directory for config file on remote computer: "), configDirField);
    panel.add(label, "id txt, " + indent);
    // The directory field and the settings panel are both tied by bindToggleEnabled to the startup
    // radio button, which in local mode is the preselected one.
    panel.add(SwingStyles.bindToggleEnabled(configDirField, syncModeSelector.buttonFor(SyncMode.APPLY_AT_STARTUP)), "growx");
    
    panel.add(SwingStyles.bindToggleEnabled(syncSettings, syncModeSelector.buttonFor(SyncMode.APPLY_AT_STARTUP)), "growx, spanx" + indent);

    return panel;
  }

  private String getStartupMessage(boolean isRemote) {
    if (isRemote) {
      return "The profiling agent can receive its profiling settings when the connection is made from the ZendeNo GUI.\n\n" +
          "However, class retransformations can take a lot of time. For fast connections, you can specify the configuration at startup.";
    }
    return "The profiling agent has to know the profiling settings at startup. Since you have chosen not to wait for a connection from the GUI, " +
        "the config file has to be present on the remote computer.\n\nPlease choose where the config file will be located on the remote computer " +
        "and how you would like to synchronize it when the profiling settings are changed.";
  }

  @Override
  public boolean runConsole(Console console) throws UserCanceledException {
    return true;
  }

  /**
   * Reads the selector directly; in local mode this is false once buildPanel has selected startup
   * mode.
   */
  public boolean isApplyOnConnect() {
    return syncModeSelector.isSelected(SyncMode.APPLY_ON_CONNECT);
  }
}
