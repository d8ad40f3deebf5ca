package com.zendeno.frontend.views.memory.allocation;

import com.zendeno.frontend.threads.chooser.ThreadGroupItem;
import com.zendeno.frontend.threads.chooser.ThreadSelection;

/**
 * The thread selections that the allocation views start with.
 */
public final class ThreadSelections {

    /**
     * One shared selection of all threads.
     */
    public static final ThreadSelection ALL = new ThreadSelection(ThreadGroupItem.ALL_THREADS_MARKER);

    /**
     * Holds constants only; it is never instantiated.
     */
    private ThreadSelections() {
    }
}
