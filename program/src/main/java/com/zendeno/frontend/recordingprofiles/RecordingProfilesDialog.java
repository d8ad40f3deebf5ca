/*
 * A dialog for editing the configured recording profiles. Each time it is shown, it loads copies
 * of the stored profiles into the editor, so edits touch only those copies. OK writes the edited
 * list back to the general settings, saves it and updates the window's reset action. Cancel asks
 * for confirmation once anything has changed. A profile passed to setSelectedProfile before
 * showing is selected through its copy.
 */
package com.zendeno.frontend.recordingprofiles;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.SwingStyles;
import com.google.common.collect.Lists;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.RecordingProfile;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RecordingProfilesDialog extends ConfigurableDialog {
  private static final String RECORDING_PROFILES_KEY = "zendeno.sessions.recordingProfiles";
  private RecordingProfileEditor editor;
  /**
   * Set by the editor through markChanged, and cleared whenever the dialog is shown.
   */
  private boolean changed;
  private FrontendWindow window;
  private RecordingProfile pendingSelection;

  public RecordingProfilesDialog(FrontendWindow window) {
    super(window.getFrame());
    this.window = window;
    initDialog();
  }

  public RecordingProfilesDialog(CustomDialog owner, FrontendWindow window) {
    super(owner);
    this.window = window;
    initDialog();
  }

  @Override
  protected int getDefaultWidth() {
    return 600;
  }

  @Override
  protected int getDefaultHeight() {
    return 500;
  }

  @Override
  protected String getConfigKey() {
    return RECORDING_PROFILES_KEY;
  }

  @Override
  protected String getDialogTitle() {
    return "Configure Recording Profiles";
  }

  @Override
  protected JComponent createContent() {
    editor = new RecordingProfileEditor(this);
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
    panel.add(new JLabel("Configured recording profiles:"));
    panel.add(editor, "grow");
    return panel;
  }

  @Override
  protected void onOk() {
    // Ends any edit in progress before the edited items are read or discarded.
    editor.stopEditing();
    AppContext appContext = AppContext.getInstance();
    appContext.getGeneralSettings().setRecordingProfiles(editor.getEditedItems());
    appContext.save();
    window.getResetAction().update();
    super.onOk();
  }

  @Override
  protected void onCancel() {
    editor.stopEditing();
    if (changed) {
      // Any result other than NO confirms the cancel.
      boolean ok = FrontendUi.askEnum
          (this, "Confirm cancel", "Discard all changes to recording profiles?",
           DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE) != DialogOption.NO;
      if (!ok)
        return;
    }

    super.onCancel();
  }

  public void markChanged() {
    changed = true;
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      List<RecordingProfile> profiles = AppContext.getInstance().getGeneralSettings().getRecordingProfiles();
      List<RecordingProfile> clones = Lists.newArrayList();
      for (RecordingProfile rp : profiles) {
        RecordingProfile clone = new RecordingProfile();
        // Each copy is built by a save and restore round trip, so the stored profile stays
        // untouched until OK.
        clone.restoreState(rp.saveState());
        clones.add(clone);
        // pendingSelection refers to a stored profile. It is swapped for its copy here because the
        // editor holds only copies.
        if (pendingSelection == rp)
          pendingSelection = clone;
      }
      editor.setItems(clones);
      editor.scrollRectToVisible(SwingStyles.UNSET_BOUNDS);
      if (pendingSelection != null)
        editor.selectItem(pendingSelection);
      changed = false;
      // Cleared so that a later showing does not reselect it unless setSelectedProfile is called
      // again.
      pendingSelection = null;
    }

    super.setVisible(visible);
  }

  public void setSelectedProfile(RecordingProfile profile) {
    // Takes effect only on the next setVisible(true). It is matched by reference against the
    // stored profiles, so it must be one of them.
    pendingSelection = profile;
  }

  public RecordingProfile getSelectedProfile() {
    return editor.getSelectedItem();
  }
}
