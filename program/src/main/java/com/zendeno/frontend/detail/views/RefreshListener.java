package com.zendeno.frontend.detail.views;

import com.zendeno.frontend.detail.ViewFilterListener;
import com.zendeno.frontend.j.TraceAware;

/**
 * A view that is refreshed from outside (its footer's view filter): asked through isVisibleFor
 * whether it shows a kind of data now, told by refreshContent to rebuild its content. As the view
 * filter panel's listener it rebuilds when the filter changes.
 */
public interface RefreshListener extends TraceAware, ViewFilterListener {
    void refreshContent();

    @Override
    default void viewFilterChanged() {
        refreshContent();
    }
}
