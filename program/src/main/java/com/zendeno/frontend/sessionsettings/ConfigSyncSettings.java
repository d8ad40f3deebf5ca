package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.filechooser.SelectionMode;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SyncMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * How a remote session's config file reaches the remote machine when its profiling settings
 * change: by hand, copied into a directory (e.g. a mounted directory of the remote machine), or by
 * a command that takes the file as $CONFIG. Shown by the remote attach settings and the
 * integration wizard; it reads and writes the session's sync settings.
 */
@SuppressWarnings("serial")
public class ConfigSyncSettings extends JPanel {
  private final RadioSelector<SyncMode> modeSelector = new RadioSelector<SyncMode>(SyncMode.values());
  private final JTextField copyTargetField = new JTextField();
  private final JButton browseButton = DialogUtils.createBrowseButton();
  private final JTextField commandField = new JTextField();

  public ConfigSyncSettings() {
    setLayout(new MigLayout("insets 0, wrap", "[grow]"));
    add(modeSelector.getButton(SyncMode.MANUAL));
    add(modeSelector.getButton(SyncMode.COPY));
    JPanel copyRow = new JPanel(new MigLayout("insets 0", "[grow][]"));
    copyRow.add(copyTargetField, "growx");
    copyRow.add(browseButton);
    // Indented by the radio button width so the field lines up under the option's text.
    add(copyRow, "growx, gapleft " + UiMetrics.radioButtonWidth);
    add(modeSelector.getButton(SyncMode.COMMAND));
    add(commandField, "growx, gapleft " + UiMetrics.radioButtonWidth);
    // Manual is the choice until loadFrom sets the session's mode.
    modeSelector.select(SyncMode.MANUAL);
    modeSelector.addChangeListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseCopyTarget();
      }
    });
    // Sets the first enabled states: with manual selected, both fields and the browse button start
    // disabled.
    updateEnabled();
  }

  public void setSession(SessionConfig session) {
    loadFrom(session);
  }

  public void loadFrom(SessionConfig session) {
    modeSelector.select(session.getConfigSyncMode());
    copyTargetField.setText(session.getConfigSyncCopyTarget());
    commandField.setText(session.getConfigSyncCommand());
    // Brings the fields' enabled state in line with the loaded mode.
    updateEnabled();
  }

  public void storeTo(SessionConfig session) {
    session.setConfigSyncMode(getSyncMode());
    // Both texts are stored trimmed, whichever mode is chosen.
    session.setConfigSyncCopyTarget(copyTargetField.getText().trim());
    session.setConfigSyncCommand(commandField.getText().trim());
  }

  public SyncMode getSyncMode() {
    return modeSelector.getSelectedValue();
  }

  /** Whether the config file is brought over each time the settings change. */
  public boolean isSyncOnChange() {
    return getSyncMode() != SyncMode.MANUAL;
  }

  /** The config file in the copy target directory, or null where the file is not copied. */
  public File getConfigFile() {
    // For example, a copy target of "/mnt/remote" gives "/mnt/remote/config.xml".
    return getSyncMode() == SyncMode.COPY ? new File(copyTargetField.getText().trim(), "config.xml") : null;
  }

  /** The copy target directory or the command, "" for manual synchronization. */
  public String getSyncString() {
    switch (getSyncMode()) {
      case COPY:
        return copyTargetField.getText().trim();
      case COMMAND:
        return commandField.getText().trim();
      default:
        return "";
    }
  }

  /** Whether the chosen mode has what it needs; else tells so and focuses the field. */
  public boolean checkInput() {
    // Only the selected mode's field is required. Text left in the other field does not count.
    if (getSyncMode() == SyncMode.COPY && copyTargetField.getText().trim().isEmpty()) {
      return reportMissing("Please enter the directory to copy the config file to.", copyTargetField);
    }
    if (getSyncMode() == SyncMode.COMMAND && commandField.getText().trim().isEmpty()) {
      return reportMissing("Please enter the synchronization command.", commandField);
    }
    return true;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    modeSelector.setChoicesEnabled(enabled);
    // Must run after super.setEnabled, because updateEnabled reads isEnabled.
    updateEnabled();
  }

  private boolean reportMissing(String message, JComponent component) {
    JOptionPane.showMessageDialog(this, message, "Config synchronization", JOptionPane.WARNING_MESSAGE);
    component.requestFocusInWindow();
    return false;
  }

  private void updateEnabled() {
    // A field is enabled only while the panel is enabled and its own mode is selected.
    boolean copy = isEnabled() && getSyncMode() == SyncMode.COPY;
    copyTargetField.setEnabled(copy);
    browseButton.setEnabled(copy);
    commandField.setEnabled(isEnabled() && getSyncMode() == SyncMode.COMMAND);
  }

  private void browseCopyTarget() {
    String current = copyTargetField.getText().trim();
    FileChooser chooser = FileChooser.self().parent(this).setSelectionMode(SelectionMode.DIRECTORIES)
        .directory(current.isEmpty() ? null : new File(current)).title("Choose the directory to copy the config file to");
    if (chooser.show()) {
      // Only a confirmed choice replaces the text.
      copyTargetField.setText(chooser.getChosenFile().getPath());
    }
  }
}
