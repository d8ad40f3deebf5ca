package com.zendeno.frontend.telemetry.custom;

import com.zendeno.core.model.telemetry.CustomTelemetryModel;
import com.zendeno.core.viewstate.telemetry.TelemetryQuery;

/**
 * Sets up a custom telemetry's tab: its tool tip names the telemetry lines it shows.
 */
public final class CustomTelemetryTabSupport {

    private CustomTelemetryTabSupport() {
    }

    public static void setup(CustomTelemetryTab tab, CustomTelemetryModel model) {
        // Only a model that is also a query has item names; any other model leaves the tab's tool
        // tip as it was.
        if (model instanceof TelemetryQuery) {
            tab.setToolTipText(String.join(", ", ((TelemetryQuery) model).getItemNames()));
        }
    }
}
