package com.zendeno.frontend;

import javax.swing.Icon;

/**
 * Icons of the session's own actions: ERROR_ICON marks the action that shows the error of a
 * failed background phase.
 */
public final class ProfilerIcons {
    /**
     * Loaded once when the class is initialized and shared by every window.
     */
    public static final Icon ERROR_ICON = FrontendUi.loadImage("error_16.png");

    private ProfilerIcons() {
    }
}
