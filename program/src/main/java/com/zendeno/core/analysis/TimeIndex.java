package com.zendeno.core.analysis;

/**
 * Maps the times of a recording to positions in its data and back.
 */
public interface TimeIndex {
    /**
     * The position in the data for a time; reverseLookup maps a position back to a time.
     */
    long lookup(long time);

    long reverseLookup(long position);
}
