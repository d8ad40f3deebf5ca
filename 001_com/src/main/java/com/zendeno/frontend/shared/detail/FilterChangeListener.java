package com.zendeno.frontend.shared.detail;

/**
 * Told when the filter of a view's nodes (its payload or text filter) changed, so that it shows
 * its nodes again.
 */
public interface FilterChangeListener {
    void onFilterChanged();
}
