package com.zendeno.api.platform.parameters;

/**
 *
 * Thread status filter constants.
 *
 */
public enum ThreadStatus {
    /**
     * All threads.
     */
    ALL(com.zendeno.core.settings.profiling.ThreadStatus.ALL),
    /**
     * Running threads.
     */
    RUNNING(com.zendeno.core.settings.profiling.ThreadStatus.RUNNING),
    /**
     * Sleeping threads.
     */
    SLEEPING(com.zendeno.core.settings.profiling.ThreadStatus.SLEEPING),
    /**
     * Blocking threads.
     */
    BLOCKING(com.zendeno.core.settings.profiling.ThreadStatus.BLOCKING),
    /**
     * Threads waiting for network I/O.
     */
    NET_IO(com.zendeno.core.settings.profiling.ThreadStatus.NET_IO);

    /**
     * Internal representation.
     */
    private com.zendeno.core.settings.profiling.ThreadStatus coreThreadStatus;

    /**
     * Constructor.
     */
    private ThreadStatus(com.zendeno.core.settings.profiling.ThreadStatus coreThreadStatus) {
        // Each constant maps to exactly one core thread status; getName and toString both delegate
        // to that value.
        this.coreThreadStatus = coreThreadStatus;
    }

    /**
     * Returns the unique name of this value.
     */
    public String getName() {
        // ALL is declared first here, so ordinal order starts with the unfiltered value.
        return coreThreadStatus.getName();
    }

    /**
     * Returns a human-readable representation of this value.
     */
    public String toString() {
        return coreThreadStatus.toString();
    }
}
