package com.welneria.framework.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/** Option dialogs of the look and feel (JOptionPane), for platforms without alerts of their own. */
public class OptionPaneHelper {
    /**
     * Set by every option dialog, false for one without the box; read through
     * isSuppressionSupported.
     */
    private static boolean suppressionChecked;

    private OptionPaneHelper() {
    }

    /** Whether the "Don't show this dialog again" box of the last option dialog that offered it was ticked. */
    public static boolean isSuppressionSupported() {
        return suppressionChecked;
    }

    /**
     * Shows the options as buttons, the default one focused, with suppression a "Don't show this dialog again" box
     * below the message, and returns the index of the chosen one, or -1 if the dialog was closed (the cancel option is
     * the caller's to apply).
     */
    public static int showOptionDialog(Component owner, String message, String title, int optionType, int messageType,
            Icon icon, Object[] options, String defaultOption, String cancelOption, boolean suppression) {
        return show(owner, message, title, optionType, messageType, icon, options, defaultOption, suppression);
    }

    /**
     * Offers the constants of the default option's enum as buttons (their strings are the labels)
     * and returns the chosen one, or the cancel option if the dialog was closed.
     */
    public static Object showOptionDialog(Component owner, Object message, String title, int optionType, int messageType,
            Icon icon, Enum<?> defaultOption, Enum<?> cancelOption, boolean suppression) {
        // The buttons are all constants of the enum, in declaration order, so an index maps back
        // to one. The default option must not be null.
        Object[] options = defaultOption.getDeclaringClass().getEnumConstants();
        int index = show(owner, message, title, optionType, messageType, icon, options, defaultOption, suppression);
        // JOptionPane answers -1 when the dialog is closed.
        return index < 0 ? cancelOption : options[index];
    }

    private static int show(Component owner, Object message, String title, int optionType, int messageType, Icon icon,
            Object[] options, Object defaultOption, boolean suppression) {
        JCheckBox box = suppression ? new JCheckBox("Don't show this dialog again") : null;
        // An array message stacks its parts, putting the box below the message text. The default
        // option is focused only if it is one of the options.
        int answer = JOptionPane.showOptionDialog(owner, box == null ? message : new Object[] {message, box}, title, optionType,
                messageType, icon, options, defaultOption);
        // Read after the dialog closes, whether answered or closed.
        suppressionChecked = box != null && box.isSelected();
        return answer;
    }
}
