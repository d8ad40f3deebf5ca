package com.zendeno.core.viewstate.telemetry;

import com.zendeno.core.model.telemetry.TelemetryModel;
import com.zendeno.frontend.SessionController;

import java.util.ArrayList;
import java.util.List;

/**
 * What a telemetry view of the telemetry group shows: the session's telemetries of the given item
 * names, under a title, sampled at an interval and with a limit. A reused view gets the title and
 * the items of its new definition. The title is the key by which a saved query finds its view
 * again.
 */
public class TelemetryQuery implements TelemetryModel {
    private final SessionController session;
    private final ComparisonKind kind;
    private final long interval;
    private final int limit;
    private String title;
    private List<String> itemNames;

    public TelemetryQuery(SessionController session, String title, long interval, int limit, List<String> itemNames) {
        this(session, null, title, interval, limit, itemNames);
    }

    /**
     * The query of a built-in view of the kind: titled by the kind, sampled as the session samples,
     * without a limit or items of its own.
     */
    public TelemetryQuery(SessionController session, ComparisonKind kind) {
        this(session, kind, kind.toString(), 0, 0, new ArrayList<String>());
    }

    private TelemetryQuery(SessionController session, ComparisonKind kind, String title, long interval, int limit, List<String> itemNames) {
        this.session = session;
        this.kind = kind;
        this.title = title;
        this.interval = interval;
        this.limit = limit;
        this.itemNames = new ArrayList<>(itemNames);
    }

    /** The kind of a built-in view's query, null for a custom telemetry's. */
    public ComparisonKind getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getItemNames() {
        return itemNames;
    }

    public String getKey() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemNames(List<String> itemNames) {
        this.itemNames = new ArrayList<>(itemNames);
    }
}
