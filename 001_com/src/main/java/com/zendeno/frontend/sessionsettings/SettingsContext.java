package com.zendeno.frontend.sessionsettings;

import java.awt.Window;

/**
 * What a session settings panel asks of the dialog that shows it.
 */
public interface SettingsContext {
    /** The window the panel's own dialogs open over. */
    Window getParentWindow();
}
