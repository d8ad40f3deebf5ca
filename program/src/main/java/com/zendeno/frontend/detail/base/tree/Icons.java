package com.zendeno.frontend.detail.base.tree;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of the nodes of the JavaScript call trees.
 */
public final class Icons {
    /**
     * Loaded once, when the class is first used, and shared by all trees.
     */
    public static final Icon browserEventIcon = FrontendUi.loadImage("browser_event_16.png");
    public static final Icon stackFrameIcon = FrontendUi.loadImage("stack_frame_16.png");
    public static final Icon xhrCallIcon = FrontendUi.loadImage("xhr_call_16.png");

    private Icons() {
    }
}
