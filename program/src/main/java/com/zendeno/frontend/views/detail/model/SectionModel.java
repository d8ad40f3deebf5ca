package com.zendeno.frontend.views.detail.model;

import com.zendeno.agent.probe.events.ProbeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The probe events that a window's main panel received last (its answer to a probe event request).
 */
public class SectionModel {
    /**
     * An empty list, not null, before the first answer.
     */
    private List<ProbeEvent> events = Collections.emptyList();

    /** Takes the events of a new answer in place of the previous ones. */
    public synchronized void update(List<ProbeEvent> events) {
        // Copied, so later changes to the caller's list don't show here. Synchronized, so an
        // answer replaces the list in one step.
        this.events = new ArrayList<ProbeEvent>(events);
    }
}
