package com.zendeno.session.settings;

import com.zendeno.model.view.TimeSettings;

/**
 * The time axis of the monitor history graph.
 */
public class MonitorTimelineSettings extends TimeSettings {
    public MonitorTimelineSettings() {
        // The name under which the time axis settings are stored.
        super("monitorTimeline");
    }
}
