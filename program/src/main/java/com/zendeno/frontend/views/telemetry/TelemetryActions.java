package com.zendeno.frontend.views.telemetry;

import com.welneria.framework.gui.action.ActionInvalidator;
import com.welneria.framework.gui.action.ActionUpdater;
import com.zendeno.frontend.views.TelemetryView;

/**
 * The telemetry group's own actions (configure and add custom telemetries) as the sections of the
 * group bring their actions up to date: enabled in a live session, disabled in a snapshot and
 * while the section's actions are not valid.
 */
public final class TelemetryActions {

    private TelemetryActions() {
    }

    public static void update(ActionUpdater updater, TelemetryView view) {
        // The view decides from its own state which actions are enabled.
        view.updateEnabledState();
    }

    public static void invalidate(ActionInvalidator invalidator, TelemetryView view) {
        // Disables the group's actions whatever the session is.
        view.disableActions();
    }
}
