/*
 * Shows an input dialog that asks for a recording profile name. A validator keeps the dialog open
 * until the text is neither empty nor already used by another profile in the given list. Each
 * rejection shows an error message over the owner component.
 */
package com.zendeno.frontend.recordingprofiles;

import com.welneria.framework.gui.InputDialogs;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.config.RecordingProfile;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class NameDialog {
  public static String promptForName
      (String defaultName, final JComponent owner, final List<RecordingProfile> profiles, final RecordingProfile profile) {
    return InputDialogs.showInputDialog
        (owner, "Please enter a name for the recording profile:", "ZendeNo", defaultName, new InputDialogs.Validator() {
          @Override
          public boolean validate(String text) {
            if (text.isEmpty()) {
              FrontendUi.showMessage(owner, "The name must not be empty.", null, JOptionPane.ERROR_MESSAGE);
              return false;
            }
            if (isNameTaken(text, profile, profiles)) {
              FrontendUi.showMessage(owner, "A recording profile with that name already exists.", null, JOptionPane.ERROR_MESSAGE);
              return false;
            }
            return true;
          }
        });
  }

  /**
   * Profiles are compared by reference, so the profile passed in as the one being edited never
   * clashes with itself. Names are compared case-sensitively, so "Default" and "default" may both
   * exist.
   */
  private static boolean isNameTaken(String name, RecordingProfile profile, List<RecordingProfile> profiles) {
    for (RecordingProfile p : profiles) {
      if (p != profile && p.getName().equals(name))
        return true;
    }
    return false;
  }

  private NameDialog() {
  }
}
