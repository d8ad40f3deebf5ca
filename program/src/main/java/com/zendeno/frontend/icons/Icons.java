package com.zendeno.frontend.icons;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * Icons shared by the view list: CONFIGURE marks a view whose data needs a change of the
 * profiling settings first (recording, instrumentation or contention data that is not collected).
 */
public final class Icons {
    /**
     * Loaded once, when the class is first used, and shared by every view that shows it.
     */
    public static final Icon CONFIGURE = FrontendUi.loadImage("configure_16.png");

    private Icons() {
    }
}
