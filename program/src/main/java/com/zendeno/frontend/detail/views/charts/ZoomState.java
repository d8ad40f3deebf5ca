package com.zendeno.frontend.detail.views.charts;

import javax.swing.JComponent;

/**
 * What draws a {@link ChartView}'s data along its time axis (the view's
 * {@link ChartView#getZoomState() zoom}): the component that the view shows in its chart card, told
 * when the view's data or axis changed.
 */
public interface ZoomState {

    /**
     * The component the view shows in its chart card, drawn again on each dataChanged.
     */
    JComponent getComponent();

    /** The view's result, total or axis changed: draw again. */
    void dataChanged();
}
