package com.zendeno.frontend.base;

import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.action.DockViewAction;

/**
 * A program window that shows the views (sections) of a session: the hooks of {@link DialogHost}
 * that take the views' types, which reach the GUI and so cannot be named by the window's base
 * while the GUI is out of the build.
 */
public abstract class SectionWindow extends DialogHost {

    /** A view was shown: its dock action offers what can be done with it, undock or dock it again. */
    public void updateStatusBar(DockViewAction viewAction, FilterSection section) {
        // A docked view offers undocking, an undocked one docking again.
        if (section.isDocked()) {
            viewAction.undock();
        } else {
            viewAction.dock();
        }
    }

    /** A view that follows the session's settings was added; the window registers it where it has a session. */
    public void addSessionItem(FilterSection section) {
    }

    /**
     * The counterpart of addSessionItem; empty for the same reason.
     */
    public void removeSessionItem(FilterSection section) {
    }

    /** Whether the view may start a recording; every view may unless the window knows better. */
    public <T extends DialogHost> boolean isAllowedForRecording(FilterProvider<T> filterProvider) {
        return true;
    }
}
