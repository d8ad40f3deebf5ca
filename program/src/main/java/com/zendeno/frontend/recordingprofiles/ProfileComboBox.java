/*
 * A combo box that lists the configured recording profiles below a leading null entry, which is
 * shown as "[no recordings]". reloadProfiles rebuilds the model from the general settings and
 * keeps the current selection.
 */
package com.zendeno.frontend.recordingprofiles;

import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.RecordingProfile;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;

public class ProfileComboBox extends JComboBox<RecordingProfile> {
  public ProfileComboBox() {
    setRenderer(new ProfileListRenderer());
    reloadProfiles();
    setName("recordingProfiles");
  }

  public void reloadProfiles() {
    final RecordingProfile oldSelectedProfile = getSelectedProfile();
    // The selection is carried across the reload by id, not by reference, so the matching profile
    // from the fresh list is selected.
    String selectedName = oldSelectedProfile != null ? oldSelectedProfile.getId() : null;
    DefaultComboBoxModel<RecordingProfile> newModel = new DefaultComboBoxModel<RecordingProfile>();
    newModel.addElement(null);   // null element always on top

    List<RecordingProfile> profiles = AppContext.getInstance().getGeneralSettings().getRecordingProfiles();
    for (RecordingProfile profile : profiles) {
      newModel.addElement(profile);
      if (profile.getId().equals(selectedName))
        newModel.setSelectedItem(profile);
    }
    // If no id matches, nothing is selected explicitly. Because the null entry was added first,
    // DefaultComboBoxModel does not auto-select the first profile, so the box shows "[no
    // recordings]".
    setModel(newModel);
  }
  
  public RecordingProfile getSelectedProfile() {
    return (RecordingProfile) getSelectedItem();
  }

  private class ProfileListRenderer extends StyledListCellRenderer {
    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The null entry is drawn in grey, while profiles are rendered by name alone.
      if (value == null) {
        clearStyleRanges();
        StyledLabelBuilder.setStyledText(this, "{[no recordings]:f:(96,96,96)}");
      }
      else {
        super.customizeStyledLabel(list, ((RecordingProfile) value).getName(), index, isSelected, cellHasFocus);
      }
    } 
  }
}
