package com.welneria.framework.event;

/**
 * Told after a settings editor changed a value.
 */
public interface SettingsListener {
    void settingsChanged();
}
