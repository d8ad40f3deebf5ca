package com.zendeno.session.classdesc;

/**
 * A script of a probe's settings as its settings panel switches it on and off.
 */
public interface ScriptConfig {
    /**
     * Switched on and off by the settings panel's check box.
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
