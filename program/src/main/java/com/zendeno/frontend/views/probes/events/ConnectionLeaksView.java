package com.zendeno.frontend.views.probes.events;

import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.frontend.probe.ProbePanel;

/**
 * The connections of a database probe that were opened and not closed: the probe's events that
 * have not ended, i.e. carry no duration yet.
 */
public class ConnectionLeaksView extends EventView {

    public ConnectionLeaksView(ProbePanel probePanel) {
        super(probePanel);
    }

    @Override
    protected String getDefaultTitle() {
        return "Connection Leaks";
    }

    @Override
    protected boolean accepts(ProbeEvent event) {
        // An event that has not ended yet carries a negative duration; ended events, even those of
        // zero length, are left out.
        return event.getDuration() < 0;
    }
}
