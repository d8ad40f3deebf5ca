/*
 * Shows a modal option dialog whose message is followed by a "Don't show this dialog again"
 * checkbox, and reports which option was chosen. Each show call creates a new checkbox and stores
 * it in a static field, so isDontShowAgainChecked reflects only the most recently built dialog and
 * returns false before any dialog exists.
 */
package com.zendeno.integrations.dialogs;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DontShowAgainDialog extends JOptionPane {
    private static JCheckBox dontShowAgainCheckBox;

    public static void showDialogWithCheckbox(Component parent, Object message, String title, int messageType, Icon icon) {
        // An option type of -1 is JOptionPane.DEFAULT_OPTION; the chosen option is discarded.
        showOptionDialogWithCheckbox(parent, message, title, -1, messageType, icon, null, null);
    }

    public static int showOptionDialogWithCheckbox(Component parent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        Object[] msg = {
                message, createDontShowAgainCheckBox()
        };
        JOptionPane optionPane = new JOptionPane(msg, messageType, optionType, icon, options, initialValue);
        optionPane.setInitialValue(initialValue);
        // A non-window parent is replaced by its enclosing window, when one exists, before the
        // dialog is created.
        if (parent != null && !(parent instanceof Window)) {
            Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, parent);
            if (window != null) parent = window;
        }
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setBackground(UIManager.getColor("control"));
        if (Platform.isMacOs())
            ((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
        dialog.pack();
        optionPane.selectInitialValue();
        // The dialog from createDialog is modal, so this blocks until it closes and the value
        // below is final.
        dialog.setVisible(true);

        Object selectedValue = optionPane.getValue();
        // Null means the dialog was closed without pressing a button.
        if (selectedValue == null) return JOptionPane.CLOSED_OPTION;
        // Without custom options the pane stores an Integer such as OK_OPTION, which is returned
        // as is.
        if (options == null) {
            if (selectedValue instanceof Integer) return ((Integer) selectedValue).intValue();
            return JOptionPane.CLOSED_OPTION;
        }
        int i, len;
        // Returns the index of the matching option: with options {"Yes","No"} and "No" pressed,
        // the result is 1.
        for (i = 0, len = options.length; i < len; i++) {
            if (options[i].equals(selectedValue)) return i;
        }
        return JOptionPane.CLOSED_OPTION;
    }

    public static boolean isDontShowAgainChecked() {
        return dontShowAgainCheckBox != null && dontShowAgainCheckBox.isSelected();
    }


    private static JCheckBox createDontShowAgainCheckBox() {
        dontShowAgainCheckBox = new JCheckBox("Don't show this dialog again");
        dontShowAgainCheckBox.setSelected(false);
        dontShowAgainCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        return dontShowAgainCheckBox;
    }


}
