package com.zendeno.core.viewstate.telemetry;

import com.zendeno.core.model.telemetry.CustomTelemetryModel;
import com.zendeno.core.session.ProfilerContext;

import java.util.List;

/**
 * The query of a telemetry view that the user defined (a custom telemetry), which its own tab
 * shows.
 */
public class ExtendedTelemetryQuery extends TelemetryQuery implements CustomTelemetryModel {

    /**
     * The public super constructor gives no kind, as for every view that the user defined.
     */
    public ExtendedTelemetryQuery(ProfilerContext session, String title, long interval, int limit, List<String> itemNames) {
        super(session, title, interval, limit, itemNames);
    }
}
