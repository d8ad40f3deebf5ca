package com.zendeno.core.data.settings;

/**
 * The time window of the recorded data that an allocation view shows: from its start to its end
 * time (ms); a new window spans the whole recording (0 to 0 stands for no limit).
 */
public class TimeWindow {
    private long startTime;
    private long endTime;

    /** Takes the other window's start and end. */
    public void copyFrom(TimeWindow other) {
        // Copies the two values, so later changes to either window leave the other as it is.
        startTime = other.startTime;
        endTime = other.endTime;
    }
}
