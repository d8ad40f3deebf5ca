/*
 * Redirects actions to a "selection" notice while the walker sits at its base set, for example
 * "referencesselectionNotice"; otherwise the action's own name is used.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

abstract public class SelectionAwareAction extends ObjectSetAction {
    protected SelectionAwareAction(WalkerPanel panel, String name) {
        super(panel, name);
    }

    protected String getNoticeKey() {
        if (getPanel().getWalkerView().isAtBaseSet()) {
            return getName() + "selectionNotice";
        } else {
            return super.getNoticeKey();
        }
    }
}
