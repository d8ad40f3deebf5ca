package com.zendeno.core.data.results;

import com.zendeno.frontend.SessionController;

/**
 * A probe tracker's result for the invocation count of a hot spot, in one series.
 */
public class HotSpotCountTrackingResult extends HotSpotTrackingResult {

    /**
     * The series name is used as the description, so the single series is named by it.
     */
    public HotSpotCountTrackingResult(SessionController controller, String seriesName) {
        super(controller, seriesName);
    }
}
