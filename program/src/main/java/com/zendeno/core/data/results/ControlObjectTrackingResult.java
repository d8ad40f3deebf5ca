package com.zendeno.core.data.results;

import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.frontend.SessionController;

import java.util.ArrayList;
import java.util.List;

/**
 * A probe tracker's result for a control object: one series for each event type of the probe
 * (with a total series when there are several), of the value type that is tracked.
 */
public class ControlObjectTrackingResult extends TrackingResult {
    private final List<String> eventTypes;

    public ControlObjectTrackingResult(SessionController controller, String description, List<String> eventTypes,
                                       ProbeValueType valueType) {
        // Copied, so later changes to the caller's list neither rename nor reorder the series. The
        // list order sets the series order.
        this.eventTypes = new ArrayList<>(eventTypes);
    }

    @Override
    protected List<String> getSeriesNames() {
        return eventTypes;
    }
}
