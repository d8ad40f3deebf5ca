package com.zendeno.frontend.views.navigation;

/**
 * A view whose selection can be navigated from.
 */
public interface NavigationSource {
    /**
     * Called once for each filtering by SelectionFilterAction, which keeps the result.
     */
    NavigationTarget createNavigationTarget();
}
