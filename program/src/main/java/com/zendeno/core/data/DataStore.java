package com.zendeno.core.data;

import com.zendeno.agent.probe.ProbeAdapter;

/**
 * Where the views keep the data they recorded with a snapshot, and read it back from: a probe
 * tracker's results are kept by the tracker's name and its probe.
 */
public interface DataStore {

    /**
     * Both the tracker's name and its probe pick the data that is returned.
     */
    TrackerData getTrackerData(String name, ProbeAdapter probe);
}
