package com.zendeno.frontend.views;

/**
 * The context of a view in a session window: its group's availability model and the other view
 * groups of the window, found by their class.
 */
public interface FrontendContext extends ViewContext {
    <T> T getService(Class<T> type);
}
