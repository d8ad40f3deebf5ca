package com.zendeno.frontend.ui.detail.graph;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Zooms so that the whole graph fits into the view.
 */
@SuppressWarnings("serial")
public class ZoomFitAction extends BaseAction {
    private final GraphPanel panel;

    public ZoomFitAction(GraphPanel panel) {
        super("Fit Content");
        this.panel = panel;
        putValue(SHORT_DESCRIPTION, "Zoom so that the whole graph is visible");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Fits the whole graph, not only the selected nodes.
        panel.zoomToFit();
    }
}
