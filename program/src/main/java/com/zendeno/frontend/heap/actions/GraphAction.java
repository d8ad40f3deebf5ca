/*
 * Action for the graph of selected objects. It reaches its own view only when the walker view is
 * detailed; otherwise it points at a fixed notice, both when triggered and when disabled.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class GraphAction extends ObjectSetAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_data_16.png");

    public GraphAction(WalkerPanel panel) {
        // When the view is detailed, "graph" is the key passed to showView.
        super(panel, "graph");

        putValue(Action.NAME, "Graph");
        putValue(Action.SHORT_DESCRIPTION, "Show a graph of selected objects");
        putValue(Action.SMALL_ICON, ICON);
    }

    /**
     * Without the detailed analysis the fixed "graphNotice" key is used, the same value getDisabledValue
     * returns.
     */
    protected String getNoticeKey() {
        return getPanel().getWalkerView().isDetailed() ? super.getNoticeKey() : "graphNotice";
    }

    public Object getDisabledValue() {
        return "graphNotice";
    }
}
