package com.zendeno.frontend.detail.base.graph;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.callgraph.CallGraphPanel;

import java.awt.event.ActionEvent;

/**
 * Shows the nodes around the selected nodes of a call graph: those that call them, those they
 * call, or both.
 */
@SuppressWarnings("serial")
public abstract class ToggleNodesAction extends BaseAction {
    private final CallGraphPanel panel;
    private final boolean callers;
    private final boolean callees;

    protected ToggleNodesAction(CallGraphPanel panel, boolean callers, boolean callees) {
        this.panel = panel;
        this.callers = callers;
        this.callees = callees;
    }

    public CallGraphPanel getPanel() {
        return panel;
    }

    public boolean isCallers() {
        return callers;
    }

    public boolean isCallees() {
        return callees;
    }

    public void actionPerformed(ActionEvent e) {
        panel.toggleNodes(callers, callees);
    }
}
