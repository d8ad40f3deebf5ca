package com.zendeno.frontend.dialogs.settings.methods;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Asks before a method becomes an exceptional method of the session.
 */
public final class ExceptionalMethodCheck {

    /**
     * True when the user agrees that methodName is recorded as an exceptional method.
     */
    public static boolean confirm(String methodName, Component parent) {
        // Only Yes gives true; No and closing the dialog give false. The name goes into the
        // message as given.
        return JOptionPane.showConfirmDialog(parent,
                "Add " + methodName + " as an exceptional method?\n\n"
                + "The slowest invocations of an exceptional method are recorded separately in the call tree,\n"
                + "all other invocations are merged into one node. The method is added to the filter\n"
                + "settings of the session and takes effect when the profiling settings are applied.",
                "Add Exceptional Method", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    private ExceptionalMethodCheck() {
    }
}
