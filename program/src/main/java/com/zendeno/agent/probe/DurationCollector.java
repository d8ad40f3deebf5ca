package com.zendeno.agent.probe;

import com.zendeno.api.agent.probe.ProbeContext;

/**
 * A probe that sums the durations of its events for the average duration telemetry.
 */
public interface DurationCollector {
    /**
     * Drains the collected values: data[0] receives the number of events since the last call,
     * data[1] their mean duration, or Long.MIN_VALUE if there were none.
     */
    void collectAverage(ProbeContext context, long[] data);
}
