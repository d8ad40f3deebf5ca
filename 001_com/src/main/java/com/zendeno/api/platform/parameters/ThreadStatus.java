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
    ALL(com.zendeno.core.session.parameters.ThreadStatus.ALL),
    /**
     * Running threads.
     */
    RUNNING(com.zendeno.core.session.parameters.ThreadStatus.RUNNING),
    /**
     * Sleeping threads.
     */
    SLEEPING(com.zendeno.core.session.parameters.ThreadStatus.SLEEPING),
    /**
     * Blocking threads.
     */
    BLOCKING(com.zendeno.core.session.parameters.ThreadStatus.BLOCKING),
    /**
     * Threads waiting for network I/O.
     */
    NET_IO(com.zendeno.core.session.parameters.ThreadStatus.NET_IO);

    /**
     * Internal representation.
     */
    private com.zendeno.core.session.parameters.ThreadStatus coreThreadStatus;

    /**
     * Constructor.
     */
    private ThreadStatus(com.zendeno.core.session.parameters.ThreadStatus coreThreadStatus) {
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
