package com.zendeno.frontend.ui.detail.graph;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Zooms so that the selected nodes fill the view.
 */
@SuppressWarnings("serial")
public class ZoomSelectedAction extends BaseAction {
    private final GraphPanel panel;

    public ZoomSelectedAction(GraphPanel panel) {
        super("Zoom To Selection");
        this.panel = panel;
        putValue(SHORT_DESCRIPTION, "Zoom so that the selected nodes fill the view");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Fills the view with the selected nodes, not the whole graph.
        panel.zoomToSelection();
    }
}
