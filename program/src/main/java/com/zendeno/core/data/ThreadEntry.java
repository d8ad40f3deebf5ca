package com.zendeno.core.data;

/**
 * A row of the thread history: one thread under the name it is shown with.
 */
public interface ThreadEntry {

    /**
     * The name the row is shown under; ThreadRow gives the thread's name.
     */
    String getDisplayName();
}
