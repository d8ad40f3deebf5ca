package com.zendeno.session;

/**
 * Callbacks for settings being added or removed; the affected name comes in the event.
 */
public interface SettingsListener {
    public void settingAdded(SessionEvent event);
    public void settingRemoved(SessionEvent event);
}
