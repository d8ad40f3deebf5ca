package com.zendeno.frontend.base.detail;

/**
 * Told of each profiling command of a window's session (recordings started or stopped, bookmarks),
 * on the event thread; registered with the window (FrontendWindow.addChangeListener).
 */
public interface ProfilingChangeListener {
    /**
     * Runs on the event thread, so it may touch Swing directly but must not block.
     */
    void changed(ProfilingChangeEvent event);
}
