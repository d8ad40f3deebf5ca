/*
 * Memory view settings for the all objects view, with its own settings key and a fixed dialog
 * title that replaces the parent's.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;

public class AllObjectsViewSettings extends AbstractMemoryViewSettings {

    private static final String SETTINGS_KEY = "zendeno.views.memory.allObjects.settings";

    public AllObjectsViewSettings(FrontendWindow window) {
        super(window);
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "All Objects View Settings";
    }

}
