package com.zendeno.frontend.detail.base.graph;

import com.zendeno.frontend.callgraph.CallGraphPanel;
import com.zendeno.frontend.ui.detail.graph.ExpansionAction;

/**
 * Shows the nodes around the selected nodes of a call graph: those that call them, those they
 * call, or both. The panel handles it as an expansion of the selected nodes: with their callers
 * ({@link #isIncludeSelected}) and with their callees ({@link #isKeepExpanded}).
 */
@SuppressWarnings("serial")
public abstract class ToggleNodesAction extends ExpansionAction {
    private final CallGraphPanel panel;
    private final boolean callers;
    private final boolean callees;

    protected ToggleNodesAction(CallGraphPanel panel, boolean callers, boolean callees) {
        // The panel is passed to the superclass and also kept here for getPanel.
        super(panel);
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

    @Override
    public boolean isIncludeSelected() {
        // Showing callers is handled as including the selected nodes in the expansion.
        return callers;
    }

    @Override
    public boolean isKeepExpanded() {
        // Showing callees is handled as keeping the expanded nodes.
        return callees;
    }
}
