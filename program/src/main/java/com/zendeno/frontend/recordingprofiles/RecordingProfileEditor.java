/*
 * A list editor for recording profiles. Each item gets a ProbeSettingsPanel as its detail view and
 * a RecordingProfileRenderer row. Names come from NameDialog, and item changes are reported to the
 * owning dialog as unsaved edits.
 */
package com.zendeno.frontend.recordingprofiles;

import com.welneria.framework.gui.items.editor.ItemListEditor;
import com.zendeno.session.config.RecordingProfile;

import javax.swing.table.TableCellRenderer;

public class RecordingProfileEditor extends ItemListEditor<RecordingProfile> {
  private RecordingProfilesDialog dialog;

  public RecordingProfileEditor(RecordingProfilesDialog dialog) {
    super(dialog);
    this.dialog = dialog;
  }

  @Override
  protected TableCellRenderer createCellRenderer() {
    return new RecordingProfileRenderer(this);
  }

  @Override
  protected ProbeSettingsPanel createDetailPanel(RecordingProfile profile) {
    return new ProbeSettingsPanel(this);
  }

  @Override
  public String getItemTypeName(boolean plural) {
    return plural ? "recording profiles" : "recording profile";
  }

  @Override
  public void onAdd() {
    String name = askName("");
    // A null name means the prompt was dismissed, and nothing is added.
    if (name != null) {
      RecordingProfile p = new RecordingProfile();
      p.setName(name);
      addItem(p);
      selectItem(p);
      fireItemsChanged();
    }
  }

  private String askName(String defaultName) {
    return NameDialog.promptForName(defaultName, this, getItems(), getSelectedItem());
  }

  public void renameProfile() {
    // Needs a selected profile. It is invoked from the rename button, which the renderer shows
    // only on the selected row.
    RecordingProfile profile = getSelectedItem();
    String name = askName(profile.getName());
    if (name != null) {
      profile.setName(name);
      itemChanged();
    }
  }

  @Override
  public void fireItemsChanged() {
    // Only marks the dialog as changed. The settings are written when the dialog's OK runs.
    dialog.markChanged();
  }
}
