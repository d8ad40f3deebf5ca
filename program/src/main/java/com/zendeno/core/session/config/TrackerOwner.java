package com.zendeno.core.session.config;

/**
 * A view that owns a {@link Tracker}, under the id of the view.
 */
public interface TrackerOwner {

    /**
     * Each view returns its own tracker, not one shared with another view.
     */
    Tracker getTracker();

    String getViewId();
}
