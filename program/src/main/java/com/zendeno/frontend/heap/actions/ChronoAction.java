/*
 * Selection-aware action for the time-resolved histogram of the current object set. Its notice key
 * depends on the session: external snapshots and sessions without chrono data each get a fixed
 * key. Otherwise the selection-aware key is used.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class ChronoAction extends SelectionAwareAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_chrono_16.png");

    public ChronoAction(WalkerPanel panel) {
        super(panel, "chrono");

        this.putValue(Action.NAME, "Time");
        this.putValue(Action.SHORT_DESCRIPTION, "Show a time-resolved histogram of all objects in the current object set.");
        this.putValue(Action.SMALL_ICON, ICON);
    }

    protected String getNoticeKey() {
        FrontendWindow window = getPanel().getWalkerView().getWindow();
        if (window.getSessionController().isExternalSnapshot()) {
            return getName() + "externalSnapshotNotice";
        } else {
            // With chrono data this falls through to SelectionAwareAction, so the key is
            // "chronoselectionNotice" at the base set and "chrono" otherwise.
            return window.getPendingSession().hasChronoData() ? super.getNoticeKey() : "noChronoNotice";
        }
    }

    /**
     * The same key as the no-chrono-data branch, so the disabled display matches that case.
     */
    public Object getDisabledValue() {
        return "noChronoNotice";
    }
}
