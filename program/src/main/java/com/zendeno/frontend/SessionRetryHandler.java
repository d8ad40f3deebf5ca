package com.zendeno.frontend;

import com.welneria.framework.gui.DialogOption;
import com.zendeno.session.SessionConfig;

import java.awt.Component;

/**
 * Asks whether connecting to a session is tried again after it failed.
 */
public class SessionRetryHandler {
    private final Component parent;

    public SessionRetryHandler(Component parent) {
        this.parent = parent;
    }

    public boolean shouldRetry(SessionConfig session) {
        // Any answer other than YES counts as not trying again.
        return FrontendUi.askEnum(parent, "Connection failed", "The session \"" + session.getName()
                + "\" could not connect to the profiled JVM.\n\nWould you like to try again?", DialogOption.YES, DialogOption.NO, 3) == DialogOption.YES;
    }
}
