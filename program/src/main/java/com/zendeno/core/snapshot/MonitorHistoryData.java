package com.zendeno.core.snapshot;

import com.zendeno.core.monitor.MonitorEvent;

import java.util.List;

/**
 * The recorded history of monitor contentions (MONITOR_USAGE_HISTORY).
 */
public class MonitorHistoryData extends MonitorData {

    /**
     * Adds the events to the list, those still going on only if asked for.
     */
    public void copyEvents(List<MonitorEvent> target, boolean includeUnfinished) {
        synchronized (events) {
            for (MonitorEvent event : events) {
                // Unfinished events go in only when includeUnfinished is set; the target gets the
                // same event objects, not copies.
                if (includeUnfinished || event.isFinished()) {
                    target.add(event);
                }
            }
        }
    }
}
