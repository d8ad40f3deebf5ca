package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of the actions that the session window's panels offer on their own buttons.
 */
public final class ActionIcons {
    /**
     * Loaded once, when the class initializes, and shared by every panel's button.
     */
    public static final Icon ENABLE = FrontendUi.loadImage("enable_16.png");

    private ActionIcons() {
    }
}
