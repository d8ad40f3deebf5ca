package com.zendeno.frontend.views.telemetry.custom;

import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.telemetry.TelemetryTab;

/**
 * A telemetry of the session's view definitions that is not a custom (MBean or script)
 * telemetry: the telemetries of its item names under its title.
 */
@SuppressWarnings("serial")
public class CustomTelemetryView extends TelemetryTab {

    public CustomTelemetryView(TelemetryView frame, TelemetryQuery query) {
        // Default context; getUnit is not overridden, so values are plain numbers.
        super(frame, query, ViewContext.DEFAULT);
    }
}
