package com.zendeno.frontend.detail;

/**
 * Told when the view filter of a panel changed.
 */
public interface ViewFilterListener {
    /**
     * The call has no argument, so the listener reads the new filter from the panel itself.
     */
    void viewFilterChanged();
}
