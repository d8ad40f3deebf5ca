package com.zendeno.frontend.ui.detail.graph;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Shows or hides the labels of the graph's edges.
 */
@SuppressWarnings("serial")
public class ShowLabelsAction extends BaseAction {
    private final GraphPanel panel;

    public ShowLabelsAction(GraphPanel panel) {
        super("Show Edge Labels");
        this.panel = panel;
        putValue(SHORT_DESCRIPTION, "Show the values of the edges");
        // The check state starts from the panel's setting.
        putValue(SELECTED_KEY, Boolean.valueOf(panel.isShowEdgeLabels()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The new value comes from the panel's setting, and the action's selected state is set to
        // match it.
        boolean show = !panel.isShowEdgeLabels();
        putValue(SELECTED_KEY, Boolean.valueOf(show));
        panel.setShowEdgeLabels(show);
    }
}
