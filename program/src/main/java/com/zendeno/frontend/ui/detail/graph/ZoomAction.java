package com.zendeno.frontend.ui.detail.graph;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Zooms the graph by a factor (greater than 1 zooms in) about the center of the view.
 */
@SuppressWarnings("serial")
public class ZoomAction extends BaseAction {
    private final GraphPanel panel;
    private final double factor;

    public ZoomAction(GraphPanel panel, double factor) {
        // Any factor up to 1, including exactly 1, is labelled Zoom Out.
        super(factor > 1 ? "Zoom In" : "Zoom Out");
        this.panel = panel;
        this.factor = factor;
        putValue(SHORT_DESCRIPTION, factor > 1 ? "Zoom into the graph" : "Zoom out of the graph");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A factor of 2 doubles the zoom; 0.5 halves it.
        panel.zoomBy(factor);
    }
}
