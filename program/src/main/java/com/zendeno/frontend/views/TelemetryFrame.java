package com.zendeno.frontend.views;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.ui.detail.timeline.ZoomableView;

import java.util.Set;

/**
 * The group of the telemetry views as their actions see it: the window, the views shown now and
 * the rebuild of the view tree after custom telemetries changed. It is an item of the view
 * selector (the actions select a telemetry under it) and the context of the views it makes.
 */
public interface TelemetryFrame extends ViewItem, ViewContext {
    FrontendWindow getWindow();

    /**
     * The telemetry views visible now; getVisibleItems returns the same set by default.
     */
    Set<ZoomableView<FrontendWindow, ?>> getVisibleViews();

    /**
     * Call after custom telemetries change, so the view tree lists the current ones.
     */
    void rebuildTree();

    /** The rows of the overview: the views shown now, each the {@code TimelineItem} of its telemetry. */
    default Set<ZoomableView<FrontendWindow, ?>> getVisibleItems() {
        // Returns the same set as getVisibleViews; override this to give the overview other rows.
        return getVisibleViews();
    }
}
