/*
 * Callbacks told through a SessionEvent when something is added or removed.
 */
package com.zendeno.session;

public interface SettingsListener {
    public void onAdded(SessionEvent event);
    public void onRemoved(SessionEvent event);
}
