package com.apple.eawt;

import java.util.EventObject;

/**
 * Stand-in for the macOS application event (the macOS-only com.apple.eawt API, which no registry
 * serves): a listener marks it handled to let the system go on, e.g. to quit.
 */
public class ApplicationEvent extends EventObject {
    private boolean handled;

    ApplicationEvent(Object source) {
        super(source);
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
