package com.zendeno.agent.probe.structures;

import com.zendeno.agent.probe.events.ProbeEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of one type that a thread recorded; beyond the maximum size the oldest are dropped.
 */
public class EventCollection {
    /**
     * Must be at least 1: at 0, add would remove from an empty deque and throw.
     */
    private final int maximumSize;
    private final ArrayDeque<ProbeEvent> events = new ArrayDeque<ProbeEvent>();

    public EventCollection(int maximumSize) {
        this.maximumSize = maximumSize;
    }

    public void add(ProbeEvent event) {
        if (events.size() >= maximumSize) {
            events.removeFirst();
        }
        events.addLast(event);
    }

    public int size() {
        return events.size();
    }

    public List<ProbeEvent> getEvents() {
        // A copy, oldest event first.
        return new ArrayList<ProbeEvent>(events);
    }
}
