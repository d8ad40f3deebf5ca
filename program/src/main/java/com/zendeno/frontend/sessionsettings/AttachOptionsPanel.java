package com.zendeno.frontend.sessionsettings;

import com.zendeno.frontend.attach.ProfileState;
import com.zendeno.session.SessionConfig;

import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The attach options of a session: which of the JVMs found for attaching are listed (those not
 * profiled yet, those profiled already, busy ones), a check box each, as the local attach panel
 * filters them. At least one kind has to be listed.
 */
public class AttachOptionsPanel {
    private final SettingsPanel owner;
    private final JLabel label = new JLabel("Listed JVMs:");
    private final JPanel editor = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final Map<ProfileState, JCheckBox> checkBoxes = new EnumMap<ProfileState, JCheckBox>(ProfileState.class);

    public AttachOptionsPanel(SettingsPanel owner) {
        this.owner = owner;
        // One check box per ProfileState value. The EnumMap keeps them in enum order, which is the
        // order they are added to the editor.
        for (ProfileState state : ProfileState.values()) {
            JCheckBox checkBox = new JCheckBox(state.toString());
            checkBoxes.put(state, checkBox);
            editor.add(checkBox);
        }
    }

    public JComponent getLabel() {
        return label;
    }

    public JComponent getEditor() {
        return editor;
    }

    public void loadOptions(SessionConfig session) {
        // Each filter state has its own flag in the session. Save writes the same three flags
        // back.
        checkBoxes.get(ProfileState.FILTER_NOT_PROFILED).setSelected(session.isShowUnprofiledJvms());
        checkBoxes.get(ProfileState.FILTER_PROFILED).setSelected(session.isShowProfiledJvms());
        checkBoxes.get(ProfileState.FILTER_BUSY).setSelected(session.isShowBusyJvms());
    }

    public void saveOptions(SessionConfig session) {
        session.setShowUnprofiledJvms(checkBoxes.get(ProfileState.FILTER_NOT_PROFILED).isSelected());
        session.setShowProfiledJvms(checkBoxes.get(ProfileState.FILTER_PROFILED).isSelected());
        session.setShowBusyJvms(checkBoxes.get(ProfileState.FILTER_BUSY).isSelected());
    }

    /** False (with the error shown by the settings panel) if no kind of JVM is listed. */
    public boolean checkOptions() {
        // Passes as soon as any box is selected, so one listed kind is enough.
        for (JCheckBox checkBox : checkBoxes.values()) {
            if (checkBox.isSelected()) {
                return true;
            }
        }
        // With every box cleared, the owner shows the error and focuses the editor row that holds
        // the boxes.
        owner.showValidationError("Please choose at least one kind of JVM to list", editor);
        return false;
    }
}
