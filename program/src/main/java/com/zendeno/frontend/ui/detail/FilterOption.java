package com.zendeno.frontend.ui.detail;

/**
 * One choice of a view's filter (e.g. waiting or blocking monitor events only); its
 * {@code toString()} is the label the filter control shows.
 */
public interface FilterOption {
}
