package com.zendeno.frontend.views.telemetry.memory;

import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.telemetry.TelemetryTab;

/**
 * The heap used over time.
 */
@SuppressWarnings("serial")
public class HeapOverviewView extends TelemetryTab {

    public HeapOverviewView(TelemetryView frame) {
        // The comparison kind is bound to the session controller the window has at construction.
        super(frame, ComparisonKind.HEAP_USAGE.forSession(frame.getWindow().getSessionController()), ViewContext.DEFAULT);
    }

    @Override
    protected String getUnit() {
        // This overrides the unit TelemetryTab would otherwise use for this tab.
        return "bytes";
    }
}
