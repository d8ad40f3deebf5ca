package com.zendeno.frontend.views.probes.charts;

import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.ProbeValueType;

/**
 * A probe view whose selection can be tracked over time (e.g. the selected hot spots).
 */
public interface TrackingInfoProvider {

    /** What tracking the selection with the value type means, null if nothing is selected. */
    TrackingInfo createTrackingInfo(ProbeValueType valueType);
}
