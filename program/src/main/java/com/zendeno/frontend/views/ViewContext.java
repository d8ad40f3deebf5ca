package com.zendeno.frontend.views;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.j.AbstractProfilerView;

/**
 * Where a view is created: the availability model that its group gives its views ("this view
 * is only available for live sessions" ...). {@link #DEFAULT} stands for no group.
 */
public interface ViewContext {
    /**
     * With no group, the view set is the shared static default state of profiler views, and the
     * owner window stays null.
     */
    ViewContext DEFAULT = () -> AbstractProfilerView.defaultState;

    DetailColumn<FrontendWindow> getViewSet();

    /** The window of a context in no group of views; a group is in its own window, so none here. */
    default DialogHost getOwnerWindow() {
        return null;
    }
}
