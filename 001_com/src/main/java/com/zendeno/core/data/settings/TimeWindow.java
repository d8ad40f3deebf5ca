package com.zendeno.core.data.settings;

/**
 * The time window of the recorded data that an allocation view shows.
 */
public interface TimeWindow {
}
