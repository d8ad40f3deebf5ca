package com.zendeno.frontend.ui.detail.graph;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Shows the graph at its actual size (zoom 1), no longer fitted to the view.
 */
@SuppressWarnings("serial")
public class ZoomResetAction extends BaseAction {
    private final GraphPanel panel;

    public ZoomResetAction(GraphPanel panel) {
        super("Reset Zoom");
        this.panel = panel;
        putValue(SHORT_DESCRIPTION, "Show the graph at its actual size");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Fit-to-view is turned off first, because the class comment says a reset graph is no
        // longer fitted to the view.
        panel.setZoomToFit(false);
        panel.resetZoom();
    }
}
