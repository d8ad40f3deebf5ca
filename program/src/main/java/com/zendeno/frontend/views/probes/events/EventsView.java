package com.zendeno.frontend.views.probes.events;

/**
 * The view of a probe's single events as the probe panel uses it: the selection of one by id.
 */
public interface EventsView {

    /** Selects the event with the id and shows it. */
    void selectEvent(Long id);
}
