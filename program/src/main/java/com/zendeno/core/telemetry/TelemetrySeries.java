package com.zendeno.core.telemetry;

import com.zendeno.core.data.DataSeries;

/**
 * The samples of one telemetry. The agent sends them in updates, each with its id; an update's
 * samples are appended, and an update that came before (an id not above the last one) is not added
 * again.
 */
public class TelemetrySeries extends DataSeries {

    /**
     * The lowest long, so the first update with any higher id is added.
     */
    private long lastUpdateId = Long.MIN_VALUE;

    public TelemetrySeries(String name) {
        super(name);
    }

    public synchronized void addData(int[] values, int[] times, long updateId) {
        if (updateId <= lastUpdateId) {
            return;
        }
        lastUpdateId = updateId;
        addValues(values, times, getSampleCount());
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // Without this, updates sent again after a clear would be dropped as already seen.
        lastUpdateId = Long.MIN_VALUE;
    }
}
