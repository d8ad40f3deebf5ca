package com.zendeno.core.snapshot;

import com.zendeno.core.monitor.MonitorEvent;

import java.util.ArrayList;

/**
 * The monitor contentions going on when the agent answered (MONITOR_USAGE_CURRENT).
 */
public class CurrentMonitorData extends MonitorData {

    /**
     * The data's own list of events, not a copy.
     */
    public ArrayList<MonitorEvent> getEvents() {
        // MonitorData.read refills this list while holding its lock, so iterate while holding it
        // too.
        return events;
    }
}
