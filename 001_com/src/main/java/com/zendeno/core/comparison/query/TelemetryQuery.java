package com.zendeno.core.comparison.query;

import com.zendeno.agent.probe.structures.Telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * What a telemetry comparison asks of the snapshots: the telemetries whose measurements are
 * compared, whether their overview (top-level) group is meant, and a title, null for none.
 */
public class TelemetryQuery {
    private final List<Telemetry> telemetries;
    private final boolean overview;
    private final String title;

    public TelemetryQuery(List<Telemetry> telemetries, boolean overview, String title) {
        this.telemetries = telemetries == null ? new ArrayList<Telemetry>() : new ArrayList<Telemetry>(telemetries);
        this.overview = overview;
        this.title = title;
    }

    public List<Telemetry> getTelemetries() {
        return telemetries;
    }

    public boolean isOverview() {
        return overview;
    }

    public String getTitle() {
        return title;
    }
}
