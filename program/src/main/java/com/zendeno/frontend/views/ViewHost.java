package com.zendeno.frontend.views;

import com.zendeno.frontend.base.DialogHost;

/**
 * What holds views: a group of views in a window, which it can bring to the front.
 */
public interface ViewHost {
    /** Shows the host in its window. */
    void activate();

    /**
     * The window that holds the host's group of views.
     */
    DialogHost getOwner();
}
