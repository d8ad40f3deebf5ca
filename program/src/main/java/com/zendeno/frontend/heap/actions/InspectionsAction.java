/*
 * Action that shows the inspections view for the current object set, with no overrides of its own.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class InspectionsAction extends ObjectSetAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_inspections_16.png");

    public InspectionsAction(WalkerPanel panel) {
        // "inspections" serves as both the button text and the view key given to showView.
        super(panel, "inspections");

        putValue(Action.NAME, "Inspections");
        putValue(Action.SHORT_DESCRIPTION, "Apply inspections to the current object set");
        putValue(Action.SMALL_ICON, ICON);
    }
}
