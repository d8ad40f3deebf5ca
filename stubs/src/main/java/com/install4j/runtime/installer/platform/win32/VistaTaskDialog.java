// Stand-in for the installer runtime's VistaTaskDialog, the Windows task dialog. The native dialog is not
// available; on Windows an option pane with the same buttons and check box takes its place, and elsewhere the
// call refuses with UnsupportedOperationException.
package com.install4j.runtime.installer.platform.win32;

import com.install4j.api.Util;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import java.awt.Component;

public class VistaTaskDialog {
    public static class Selection {
        private final int button;
        private final boolean checkboxSelected;

        Selection(int button, boolean checkboxSelected) {
            this.button = button;
            this.checkboxSelected = checkboxSelected;
        }

        public int getButton() {
            return button;
        }

        public boolean isCheckboxSelected() {
            return checkboxSelected;
        }
    }

    /** The task dialog's icon for an option pane message type; the option pane's own type stands for it here. */
    public static int getFromOptionPaneType(int optionPaneType) {
        return optionPaneType;
    }

    /** Returns the index of the button pressed; closing the dialog counts as the cancel button. */
    public static Selection show(Component owner, String title, String header, String message, int flags, int icon,
                                 int footerIcon, String checkboxText, int defaultButton, int cancelButton, String[] buttons) {
        if (!Util.isWindows()) {
            throw new UnsupportedOperationException("not on Windows");
        }
        JCheckBox checkBox = checkboxText == null ? null : new JCheckBox(checkboxText);
        Object[] content = checkBox == null ? new Object[] {header, message} : new Object[] {header, message, checkBox};
        int button = JOptionPane.showOptionDialog(owner, content, title, JOptionPane.DEFAULT_OPTION, icon, null, buttons,
                buttons[defaultButton]);
        return new Selection(button < 0 ? cancelButton : button, checkBox != null && checkBox.isSelected());
    }
}
