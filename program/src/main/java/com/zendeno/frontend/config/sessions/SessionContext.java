package com.zendeno.frontend.config.sessions;

import com.zendeno.frontend.config.ConfigSection;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.scriptmethods.MethodPanelHost;

/**
 * A page of the session settings that hosts method choosers (the return value split methods):
 * the chooser finds the session's class path and windows through it, and the scripts of its
 * entries are edited against the page's class targets and JDK choices.
 */
public abstract class SessionContext extends PageBase implements MethodPanelHost {

    /**
     * Only the parent section is passed on; the method chooser host methods are left to the
     * subclasses.
     */
    protected SessionContext(ConfigSection parent) {
        super(parent);
    }
}
