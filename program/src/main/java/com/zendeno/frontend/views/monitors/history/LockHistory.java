package com.zendeno.frontend.views.monitors.history;

import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.core.monitor.StackSource;
import com.zendeno.core.snapshot.MonitorHistoryData;
import com.zendeno.frontend.views.monitors.history.samples.LockSample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The locking history of the monitor group: the monitor contentions recorded (MONITOR_USAGE_HISTORY)
 * by the waiting thread, with the stacks they refer to. The thread history's tool tips ask it what
 * a thread was waiting for at a time; the frames of the stacks are named through the frame context
 * that the history was made with (the main panel, as the stack lists take it). The locking history
 * graph steps through the times at which contentions began and shows those going on then.
 */
public class LockHistory {

    private final Object frameContext;
    /**
     * Keeps threads in the order of their first event in the data.
     */
    private final Map<Long, List<MonitorEvent>> eventsByThread = new LinkedHashMap<>();
    /**
     * An empty source until the first update, so lookups made before that one find no stacks.
     */
    private StackSource stackSource = new StackSource();

    public LockHistory(Object frameContext) {
        this.frameContext = frameContext;
    }

    public Object getFrameContext() {
        return frameContext;
    }

    /**
     * Takes the contentions of the history, those still going on included, in place of the ones
     * taken before.
     */
    public synchronized void update(MonitorHistoryData data) {
        List<MonitorEvent> events = new ArrayList<>();
        // True takes contentions still going on as well.
        data.copyEvents(events, true);
        // Cleared before filling, so the history replaces the earlier one. It is never merged with
        // it. The lock keeps readers from seeing a half-filled map.
        eventsByThread.clear();
        for (MonitorEvent event : events) {
            eventsByThread.computeIfAbsent(event.getThreadId(), id -> new ArrayList<>()).add(event);
        }
        // Taken with the events, so stacks are looked up in the same data the events came from.
        stackSource = data.getStackSource();
    }

    /**
     * The contention the thread was in at the time (session time as the events hold it): one that
     * began at or before the time and had not ended by it (one still going on has not ended). Of
     * several, the one that began last; null if there is none.
     */
    public synchronized LockSample getLockSample(long threadId, long time) {
        List<MonitorEvent> events = eventsByThread.get(threadId);
        if (events == null) {
            return null;
        }
        MonitorEvent found = null;
        for (MonitorEvent event : events) {
            // Strict ">": of contentions with equal start times, the first in the list is kept.
            if (covers(event, time) && (found == null || event.getStartTime() > found.getStartTime())) {
                found = event;
            }
        }
        return found != null ? new LockSample(found, found.getWaitingStack(stackSource), found.getOwningStack(stackSource)) : null;
    }

    /**
     * The times at which contentions began, ascending, each once: the steps of the locking history
     * graph.
     */
    public synchronized long[] getStartTimes() {
        // The TreeSet sorts and drops repeats. For example, starts 30, 10, 30 give [10, 30].
        TreeSet<Long> times = new TreeSet<>();
        for (List<MonitorEvent> events : eventsByThread.values()) {
            for (MonitorEvent event : events) {
                times.add(event.getStartTime());
            }
        }
        long[] result = new long[times.size()];
        int i = 0;
        for (long time : times) {
            result[i++] = time;
        }
        return result;
    }

    /**
     * The contentions going on at the time, of all threads: the locking situation then.
     */
    public synchronized List<MonitorEvent> getContentionsAt(long time) {
        List<MonitorEvent> result = new ArrayList<>();
        for (List<MonitorEvent> events : eventsByThread.values()) {
            for (MonitorEvent event : events) {
                if (covers(event, time)) {
                    result.add(event);
                }
            }
        }
        return result;
    }

    private static boolean covers(MonitorEvent event, long time) {
        // A finished event covers start <= time < start + duration, so start 100 with duration 50
        // covers 100 to 149 but not 150. An unfinished event covers every time from its start on.
        return event.getStartTime() <= time && (!event.isFinished() || time < event.getStartTime() + event.getDuration());
    }
}
