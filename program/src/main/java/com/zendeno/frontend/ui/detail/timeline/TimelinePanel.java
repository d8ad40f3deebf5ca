package com.zendeno.frontend.ui.detail.timeline;

/**
 * The panel of a zoomable view that draws its data on a time axis.
 */
public interface TimelinePanel {

    /** Lays out the rows again after the view's items changed. */
    void refreshLayout();
}
