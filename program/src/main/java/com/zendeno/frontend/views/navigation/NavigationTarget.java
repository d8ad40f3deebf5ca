package com.zendeno.frontend.views.navigation;

import com.zendeno.core.monitor.MonitorEvent;

/**
 * What a navigation from a view goes to: the item selected in the view when it was made.
 */
public interface NavigationTarget {
    /**
     * Null where no event was handed to the target.
     */
    MonitorEvent getSelection();
}
