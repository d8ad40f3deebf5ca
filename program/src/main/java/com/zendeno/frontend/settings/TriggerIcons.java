package com.zendeno.frontend.settings;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of triggers in the settings' lists.
 */
public final class TriggerIcons {
    /**
     * Loaded once, when the class is initialized.
     */
    public static final Icon TRIGGER_ICON = FrontendUi.loadImage("trigger_16.png");

    private TriggerIcons() {
    }
}
