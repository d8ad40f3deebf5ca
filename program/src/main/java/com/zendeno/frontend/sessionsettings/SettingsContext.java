package com.zendeno.frontend.sessionsettings;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.SessionConfig;

import java.awt.Window;

/**
 * What a session settings panel asks of the dialog that shows it.
 */
public interface SettingsContext {
    /** The window the panel's own dialogs open over. */
    Window getParentWindow();

    /** The session whose settings the dialog edits. */
    SessionConfig getSession();

    /** The settings dialog itself. */
    Window getOwnerDialog();

    /** The window the settings dialog was opened from. */
    DialogHost getMainFrame();
}
