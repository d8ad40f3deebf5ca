package com.zendeno.frontend.view.detail.timeline;

/**
 * A view that shows data along a time axis, zoomed by its {@link ZoomState}.
 *
 * @param <W> the window that the view lives in
 * @param <M> what the view's timeline items plot
 */
public interface TimelineView<W, M> {

    /**
     * The zoom state whose scale and origin map this view's times to pixels.
     */
    ZoomState getZoomState();

    /** The window the view lives in; its frame owns the view's dialogs. */
    W getWindow();
}
