package com.zendeno.frontend.ui.detail.graph;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * An action on the selected nodes of a graph panel: the panel handles it ({@link
 * GraphPanel#handleAction}) and then shows the graph again, fitted to the view unless the action
 * keeps the view where it is ({@link #isRefreshAfter}).
 */
@SuppressWarnings("serial")
public abstract class GraphAction extends BaseAction {
    private final GraphPanel panel;

    protected GraphAction(GraphPanel panel) {
        this.panel = panel;
        setEnabled(false);
    }

    public GraphPanel getGraphPanel() {
        return panel;
    }

    /** Whether the graph is fitted to the view after the action. */
    public boolean isRefreshAfter() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.performAction(this);
    }
}
