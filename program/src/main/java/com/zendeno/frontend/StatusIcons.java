package com.zendeno.frontend;

import javax.swing.Icon;

/**
 * The icons of the status bar's messages about the profiled JVM: it exited, or it terminated
 * unexpectedly (or the connection to a remote JVM was lost). Clicking the message explains it.
 */
public final class StatusIcons {
    /**
     * Loaded once, when the class initializes, and shared by every status bar message that shows
     * them.
     */
    public static final Icon EXIT_ICON = FrontendUi.loadImage("jvm_exit_16.png");
    public static final Icon CRASH_ICON = FrontendUi.loadImage("jvm_crash_16.png");

    private StatusIcons() {
    }
}
