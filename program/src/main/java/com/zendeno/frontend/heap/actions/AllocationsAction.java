/*
 * Switches the heap walker panel to the allocations call tree for the current object set. A view
 * context can leave a one-shot allocation view mode here through applyTo. The next actionPerformed
 * applies that mode after the base class has asked the panel to show the view, then clears it.
 * Sessions on an external snapshot never store a mode and get their own notice key.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heap.walker.ViewContext;
import com.zendeno.frontend.heapwalker.views.modes.AllocationViewType;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class AllocationsAction extends ObjectSetAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_allocations_16.png");

    /**
     * Mode left by applyTo and consumed by the next actionPerformed; null means the allocations
     * view keeps its current mode.
     */
    private AllocationViewType pendingCallTree;

    public AllocationsAction(WalkerPanel panel) {
        super(panel, "allocations");

        putValue(Action.NAME, "Allocations");
        putValue(Action.SHORT_DESCRIPTION, "Show the call tree with annotated numbers of allocated objects " +
                "in the current object set.");
        putValue(Action.SMALL_ICON, ICON);
    }

    public void applyTo(ViewContext context) {
        super.applyTo(context);
        // In an external snapshot the context's mode is ignored, so actionPerformed leaves the
        // view mode alone.
        if (!isExternalSnapshot())
            pendingCallTree = context.getAllocationViewType();
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (pendingCallTree != null) {
            getPanel().getAllocationsView().setMode(pendingCallTree);
            // Cleared so that later plain clicks do not reapply a stale mode.
            pendingCallTree = null;
        }
    }

    protected String getNoticeKey() {
        // For the name "allocations" the external-snapshot key is
        // "allocationsexternalSnapshotNotice".
        return isExternalSnapshot() ? getName() + "externalSnapshotNotice" : super.getNoticeKey();
    }

    private boolean isExternalSnapshot() {
        return getPanel().getWalkerView().getWindow().getSessionController().isExternalSnapshot();
    }
}
