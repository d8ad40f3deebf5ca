package com.zendeno.core.data.results;

import com.zendeno.frontend.SessionController;

import java.util.Collections;
import java.util.List;

/**
 * A probe tracker's result for a hot spot: one series, named by the description of the tracked
 * hot spot, of the values the session's tracking data sends for it.
 */
public class HotSpotTrackingResult extends TrackingResult {
    private final String description;

    public HotSpotTrackingResult(SessionController controller, String description) {
        this.description = description;
    }

    @Override
    protected List<String> getSeriesNames() {
        // Always exactly one series, so initialize never makes a total series for a hot spot.
        return Collections.singletonList(description);
    }
}
