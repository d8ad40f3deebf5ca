package com.zendeno.core.viewstate.telemetry;

import com.zendeno.core.model.telemetry.TelemetryModel;
import com.zendeno.core.session.ProfilerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a telemetry view of the telemetry group shows: the session's telemetries of the given item
 * names, under a title, sampled at an interval and with a limit. A reused view gets the title and
 * the items of its new definition. The title is the key by which a saved query finds its view
 * again. The query of a built-in view has its kind ({@link ComparisonKind#forSession}); the views
 * that the session's definitions make have none.
 */
public class TelemetryQuery implements TelemetryModel {
    private final ProfilerContext session;
    /**
     * null for queries made by the public constructor; only ofKind sets a kind.
     */
    private final ComparisonKind kind;
    private final long interval;
    private final int limit;
    /**
     * Only title and itemNames can change, so a reused view can take its new definition. kind,
     * interval and limit stay fixed.
     */
    private String title;
    private List<String> itemNames;

    public TelemetryQuery(ProfilerContext session, String title, long interval, int limit, List<String> itemNames) {
        this(session, null, title, interval, limit, itemNames);
    }

    TelemetryQuery(ProfilerContext session, ComparisonKind kind, String title, long interval, int limit, List<String> itemNames) {
        this.session = session;
        this.kind = kind;
        this.title = title;
        this.interval = interval;
        this.limit = limit;
        // Copied, so later changes to the caller's list do not reach the query. getItemNames hands
        // out this copy itself.
        this.itemNames = new ArrayList<>(itemNames);
    }

    /** The built-in view's query: titled by its kind, with no items, interval or limit of its own. */
    static TelemetryQuery ofKind(ProfilerContext session, ComparisonKind kind) {
        return new TelemetryQuery(session, kind, kind.toString(), 0, 0, Collections.<String>emptyList());
    }

    public ComparisonKind getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getItemNames() {
        return itemNames;
    }

    /**
     * The key is the title, so setTitle also changes the key by which a saved query finds its
     * view.
     */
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
