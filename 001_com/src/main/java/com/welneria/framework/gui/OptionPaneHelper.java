package com.welneria.framework.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Option dialogs of the look and feel (JOptionPane), for platforms without alerts of their own. */
public class OptionPaneHelper {
    private OptionPaneHelper() {
    }

    /** The option pane offers no "don't show again" box. */
    public static boolean isSuppressionSupported() {
        return false;
    }

    /**
     * Shows the options as buttons, the default one focused, and returns the index of the chosen
     * one, or -1 if the dialog was closed (the cancel option is the caller's to apply).
     */
    public static int showOptionDialog(Component owner, String message, String title, int optionType, int messageType,
            Icon icon, Object[] options, String defaultOption, String cancelOption, boolean suppression) {
        return JOptionPane.showOptionDialog(owner, message, title, optionType, messageType, icon, options, defaultOption);
    }
}
