package com.zendeno.frontend.heapwalker.inspection.model;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

/**
 * The inspections of the sets that a walker panel shows: an inspection is calculated on a set in
 * the panel's "inspections" view (the view that its inspections action opens).
 */
public class Inspections {

    private final WalkerPanel panel;

    public Inspections(WalkerPanel panel) {
        this.panel = panel;
    }

    /** Asks for the inspection on the set (the current one): its inspections view is shown. */
    public void calculate(InspectionType type, ObjectStats set) {
        // The type and the set are not handed on here; the call only shows the panel's
        // "inspections" view, opened with the two true flags and no extra argument.
        panel.showView("inspections", true, true, null);
    }
}
