package com.zendeno.frontend.ui.view;

import com.zendeno.frontend.detail.ViewFilterListener;

/**
 * A view that follows the filter of its footer (a {@link com.zendeno.frontend.detail.ViewFilterPanel}):
 * a changed filter is a change of the view ({@link #onViewChanged()}), which reloads what it shows.
 */
public interface FilterChangeListener extends ViewFilterListener {

    void onViewChanged();

    @Override
    default void viewFilterChanged() {
        onViewChanged();
    }
}
