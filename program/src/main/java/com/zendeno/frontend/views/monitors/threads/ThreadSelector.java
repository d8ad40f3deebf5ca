package com.zendeno.frontend.views.monitors.threads;

/**
 * Selects a thread in a view that lists threads, e.g. to show the thread of a monitor event.
 */
public interface ThreadSelector {

    /** Selects the thread with the id; nothing happens if the view doesn't list it. */
    void selectThread(long threadId);
}
