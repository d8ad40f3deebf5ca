package com.zendeno.frontend.config;

/**
 * Labels that the settings pages share: the buttons beside an item list that add items of a saved
 * list and save the current items as a saved list.
 */
public final class SettingsConstants {
    /**
     * Shared so that every settings page labels these buttons the same.
     */
    public static final String ADD_SAVED = "Add Saved ...";
    public static final String SAVE = "Save ...";

    private SettingsConstants() {
    }
}
