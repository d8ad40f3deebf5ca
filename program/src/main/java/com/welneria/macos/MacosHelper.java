package com.welneria.macos;

import com.welneria.framework.gui.OptionPaneHelper;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Native dialogs of macOS for the framework's alerts. The native alert library of macOS is not in
 * this tree, so the alert is asked with an option pane of the look and feel: the header above the
 * message, the options as buttons, the default one focused. An option pane offers no "don't show
 * again" box, so the suppression is never reported as checked.
 */
public class MacosHelper {
    private MacosHelper() {
    }

    /**
     * Shows an alert and waits for the answer; type is a JOptionPane message type, icon null for
     * the type's icon. The answer is the index of the chosen option, or -1 if the alert was
     * closed.
     */
    public static MacosAlertResult showAlert(String header, String message, String[] options, String defaultOption,
            String cancelOption, int type, Icon icon, boolean suppressionAllowed) {
        // Header and message are joined by a blank line, e.g. "Save?" and "Changes are lost." give
        // "Save?\n\nChanges are lost."; if one is null or empty the other stands alone.
        String text = header == null || header.isEmpty() ? message
                : message == null || message.isEmpty() ? header : header + "\n\n" + message;
        // DEFAULT_OPTION because the buttons come from the options array; the title is null since
        // the header is in the text.
        int answer = OptionPaneHelper.showOptionDialog(null, text, null, JOptionPane.DEFAULT_OPTION, type, icon, options,
                defaultOption, cancelOption, suppressionAllowed);
        return new MacosAlertResult(answer, OptionPaneHelper.isSuppressionSupported());
    }

    /** What the user did in an alert: the index of the chosen option (-1: closed) and the suppression box. */
    public static class MacosAlertResult {
        private final int answer;
        private final boolean suppressionChecked;

        public MacosAlertResult(int answer, boolean suppressionChecked) {
            this.answer = answer;
            this.suppressionChecked = suppressionChecked;
        }

        public int getAnswer() {
            return answer;
        }

        public boolean isSuppressionChecked() {
            return suppressionChecked;
        }
    }
}
