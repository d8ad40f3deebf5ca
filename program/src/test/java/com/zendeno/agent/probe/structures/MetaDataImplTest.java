package com.zendeno.agent.probe.structures;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A probe's telemetries as the GUI lists them: each group followed by its lines.
 */
class MetaDataImplTest {

    @Test
    void telemetriesAreListedByGroup() {
        MetaDataImpl metaData = new MetaDataImpl("Probe");
        metaData.startTelemetryGroup("Calls", true);
        metaData.addCountTelemetry("Reads", new int[] {1}, "r", true);
        metaData.addCountTelemetry("Writes", new int[] {2}, "w", true);
        metaData.startTelemetryGroup("Time");
        metaData.addAverageDurationTelemetry("Duration", new int[] {1, 2}, "d", false);

        List<String> rows = new ArrayList<String>();
        for (Telemetry telemetry : metaData.getTelemetries()) {
            rows.add(telemetry.getSubIndex() + " " + telemetry.getTitle() + " " + telemetry.getId() + " " + telemetry.isStacked());
        }

        // A group row has sub-index 0 and takes its title as its id, and its lines count on from
        // 1. The two-argument startTelemetryGroup gives an unstacked group.
        assertEquals(List.of("0 Calls Calls true", "1 Reads r true", "2 Writes w true", "0 Time Time false", "1 Duration d false"), rows);
    }
}
