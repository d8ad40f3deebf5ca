package com.zendeno.frontend.views;

/**
 * A view that the session asks whether one of its sub-views is the one shown.
 */
public interface SessionViewListener {
    /**
     * True if the named sub-view is the one shown now.
     */
    boolean isActiveView(String viewName);
}
