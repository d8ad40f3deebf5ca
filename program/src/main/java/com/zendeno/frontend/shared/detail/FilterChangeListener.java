package com.zendeno.frontend.shared.detail;

import com.zendeno.frontend.detail.ViewFilterListener;

/**
 * Told when the filter of a view's nodes (its payload or text filter) changed, so that it shows
 * its nodes again. It is the view filter panel's listener under this name.
 */
public interface FilterChangeListener extends ViewFilterListener {
    void onFilterChanged();

    @Override
    default void viewFilterChanged() {
        onFilterChanged();
    }
}
