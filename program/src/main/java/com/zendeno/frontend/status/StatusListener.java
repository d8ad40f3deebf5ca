package com.zendeno.frontend.status;

/**
 * What shows the state of a window's session while the window is active (such as a status popup);
 * the window deactivates it when it loses the focus.
 */
public interface StatusListener {
    /**
     * The window calls this with false when it loses the focus.
     */
    void setActive(boolean active);
}
