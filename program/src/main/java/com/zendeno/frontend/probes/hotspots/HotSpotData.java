/*
 * Carries a fixed total time, invocation count and label id for one tree node and exposes them
 * through the TimedData getters. HotSpotsView uses it for the share of a hot spot that its
 * operation children do not account for.
 */
package com.zendeno.frontend.probes.hotspots;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.detail.views.tree.TimedData;

public class HotSpotData extends ProfileTreeData implements TimedData {

    private long totalTime;
    private int count;
    private final Long labelId;

    public HotSpotData(InvocationFilter invocationFilter, long totalTime,
        int count, Long labelId) {
        // The filter passed in is the node that then receives this object through setData, so the
        // node and its data refer to each other.
        super(invocationFilter);
        this.totalTime = totalTime;
        this.count = count;
        this.labelId = labelId;
    }

    @Override
    public Long getLabelId() {
        return labelId;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }
}
