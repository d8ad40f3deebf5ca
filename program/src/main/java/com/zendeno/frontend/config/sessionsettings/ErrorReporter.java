package com.zendeno.frontend.config.sessionsettings;

import javax.swing.JComponent;

/**
 * Where a settings panel reports an invalid entry: the message, and the field to correct.
 */
public interface ErrorReporter {
    /**
     * The component is the field to correct, given along with the message.
     */
    void showError(String message, JComponent component);
}
