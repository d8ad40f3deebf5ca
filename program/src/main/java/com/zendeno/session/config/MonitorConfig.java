package com.zendeno.session.config;

/**
 * The configuration of a monitor view; session events for it carry its key as their property
 * name.
 */
public interface MonitorConfig extends ConfigSection {

    /**
     * This is the key that session events for this view carry as their property name. Changing it
     * stops those events from matching the view.
     */
    String getConfigKey();
}
