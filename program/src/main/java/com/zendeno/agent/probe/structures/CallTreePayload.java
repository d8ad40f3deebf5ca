package com.zendeno.agent.probe.structures;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.events.ProbeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The probe events of one call tree node merged: their count and total duration, and the events
 * themselves up to a limit.
 */
public class CallTreePayload {
    /**
     * Caps only the kept events; count and total duration still include every event added.
     */
    private final int maximumEvents;
    private final List<ProbeEvent> events = new ArrayList<ProbeEvent>();
    private ProbeDescriptor descriptor;
    private int count;
    private long totalDuration;

    /**
     * @param maximumEvents the most events that are kept
     * @param descriptor the description of the node's payload, or null to take the events' own
     */
    public CallTreePayload(ProbeEvent event, int maximumEvents, ProbeDescriptor descriptor) {
        this.maximumEvents = maximumEvents;
        // The first event is counted like any later one, so count is at least 1.
        add(event, descriptor);
    }

    /**
     * @param descriptor the description of the node's payload, or null to keep the one it has
     */
    public void add(ProbeEvent event, ProbeDescriptor descriptor) {
        if (descriptor != null) {
            this.descriptor = descriptor;
        }
        count++;
        totalDuration += event.getDuration();
        // Keeps the first events up to the limit, not the latest; a limit of 0 or less keeps none.
        if (events.size() < maximumEvents) {
            events.add(event);
        }
    }

    public int getCount() {
        return count;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProbeEvent> getEvents() {
        return events;
    }

    public String getDescription() {
        if (descriptor != null) {
            return descriptor.getValue();
        }
        return events.isEmpty() ? null : events.get(0).getDescription();
    }
}
