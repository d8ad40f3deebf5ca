package com.zendeno.core.comparison.query;

import com.zendeno.agent.probe.structures.Telemetry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a telemetry comparison measures: the telemetries of the compared group, all of them, or,
 * when only selected ones are asked for, those at the given indices.
 */
public class TelemetryQuery {
    private final List<Telemetry> telemetries;
    private final boolean selectedOnly;
    private final List<Integer> selection;

    public TelemetryQuery(List<Telemetry> telemetries, boolean selectedOnly, List<Integer> selection) {
        // A null list becomes an empty one. A non-null list is copied, so later changes by the
        // caller do not show.
        this.telemetries = telemetries == null ? Collections.<Telemetry>emptyList() : new ArrayList<Telemetry>(telemetries);
        this.selectedOnly = selectedOnly;
        // The selection is kept as given, so later changes to it show in getTelemetries.
        this.selection = selection;
    }

    /**
     * The measured telemetries: every one, unless only a selection is asked for (indices outside
     * the group are passed over).
     */
    public List<Telemetry> getTelemetries() {
        // A null selection gives every telemetry, even when only selected ones are asked for.
        if (!selectedOnly || selection == null) {
            return Collections.unmodifiableList(telemetries);
        }
        List<Telemetry> result = new ArrayList<Telemetry>();
        for (Integer index : selection) {
            // Null, negative and too-large indices are passed over, while duplicates are kept.
            // With three telemetries, the selection [2, 5, -1, 2] gives the third one twice.
            if (index != null && index >= 0 && index < telemetries.size()) {
                result.add(telemetries.get(index));
            }
        }
        // This returns a new, modifiable list, unlike the unmodifiable view returned above.
        return result;
    }
}
