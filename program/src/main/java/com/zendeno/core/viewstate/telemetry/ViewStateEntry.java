package com.zendeno.core.viewstate.telemetry;

/**
 * The state that a telemetry view keeps with the session's view state: the kind of the view and,
 * for a view that the user defined, the query it was saved with. A reset entry has no query.
 */
public class ViewStateEntry {
    private final ComparisonKind kind;
    /**
     * null in a reset entry and until loadFrom or copyFrom gives it a query.
     */
    private TelemetryQuery query;

    public ViewStateEntry(ComparisonKind kind) {
        this.kind = kind;
    }

    public ComparisonKind getKind() {
        return kind;
    }

    public void reset() {
        query = null;
    }

    public void copyFrom(ViewStateEntry other) {
        // Shares the other entry's query object without copying it; this entry's kind stays.
        query = other.query;
    }

    public void loadFrom(TelemetryQuery query) {
        this.query = query;
    }
}
