package com.zendeno.core.viewstate;

import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.core.viewstate.telemetry.ViewStateEntry;

import java.util.List;

/**
 * The state of the telemetry views that is kept with a session: one entry for each kind of view,
 * at the kind's ordinal, and the queries of the views that the user defined. A reset state makes
 * the views go back to their initial state instead.
 */
public class ViewState {
    private final ViewStateEntry[] entries = new ViewStateEntry[ComparisonKind.values().length];
    private final boolean reset;
    private List<TelemetryQuery> items;

    public ViewState(boolean reset) {
        this.reset = reset;
        for (ComparisonKind kind : ComparisonKind.values()) {
            entries[kind.ordinal()] = new ViewStateEntry(kind);
        }
    }

    public ViewStateEntry[] getEntries() {
        return entries;
    }

    public boolean isReset() {
        return reset;
    }

    public List<TelemetryQuery> getItems() {
        return items;
    }

    public void setItems(List<TelemetryQuery> items) {
        this.items = items;
    }
}
