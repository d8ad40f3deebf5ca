package com.zendeno.core.telemetry.feed;

import com.zendeno.core.telemetry.TelemetrySeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed of a group of probe telemetries: one series a telemetry, named by it, and for a stacked
 * group of more than one telemetry the series of their sums ("Total").
 */
public class TelemetryFeed extends DataFeed<TelemetrySeries> {

    public static final String TOTAL_NAME = "Total";

    private final List<?> telemetries;
    private final boolean stacked;

    /**
     * @param telemetries the telemetries of the group, in the order of their event series
     * @param stacked whether the group's telemetries add up to a total
     * @param dataController the window's data controller, which delivers the updates
     */
    public TelemetryFeed(List<?> telemetries, boolean stacked, Object dataController) {
        // Copied, so later changes to the caller's list do not reach the feed.
        this.telemetries = new ArrayList<>(telemetries);
        this.stacked = stacked;
        for (Object telemetry : telemetries) {
            // One series for each telemetry, in the order of the list.
            addSeries(new TelemetrySeries(String.valueOf(telemetry)));
        }
        // A single telemetry needs no total, because its own series already is the sum;
        // getTotalSeries() then stays null.
        if (stacked && telemetries.size() > 1) {
            setTotalSeries(new TelemetrySeries(TOTAL_NAME));
        }
    }

    public List<?> getTelemetries() {
        return telemetries;
    }

    public boolean isStacked() {
        return stacked;
    }
}
