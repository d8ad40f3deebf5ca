package com.zendeno.frontend.views.telemetry.memory;

import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.telemetry.TelemetryTab;

/**
 * The garbage collector's activity over time.
 */
@SuppressWarnings("serial")
public class GcActivityView extends TelemetryTab {

    public GcActivityView(TelemetryView frame) {
        // The comparison kind is bound to the session controller the window has at construction.
        super(frame, ComparisonKind.GC_ACTIVITY.forSession(frame.getWindow().getSessionController()), ViewContext.DEFAULT);
    }
}
