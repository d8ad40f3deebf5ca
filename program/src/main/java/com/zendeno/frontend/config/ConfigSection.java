package com.zendeno.frontend.config;

import com.welneria.framework.gui.CustomDialog;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.SessionConfig;

/**
 * The part of a session's settings dialog that holds its pages ({@link PageBase}): the session the
 * dialog edits, the window it was opened for and the dialog itself, which a changed page marks
 * as modified.
 */
public interface ConfigSection {

    /** The session whose settings the pages edit. */
    SessionConfig getSessionConfig();

    /** The window the settings were opened for. */
    DialogHost getDialogHost();

    /** The settings dialog, the owner of the dialogs its pages open. */
    CustomDialog getParentDialog();

    /** Tells the dialog that the input of one of its pages changed. */
    void markModified();

    /** The session's settings, as the probe pages read them (the session the pages edit). */
    default SessionConfig getSessionSettings() {
        // Returns the same session as getSessionConfig; only that method needs implementing.
        return getSessionConfig();
    }

    /** The settings dialog, as the owner of the chooser a page's saved list opens. */
    default CustomDialog getContext() {
        // Returns the same dialog as getParentDialog.
        return getParentDialog();
    }
}
