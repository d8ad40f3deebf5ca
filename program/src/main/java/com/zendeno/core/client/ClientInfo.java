package com.zendeno.core.client;

/**
 * How the profiling client shows a session: whether it runs offline, whether it keeps detailed
 * data and whether data of a finished session is waiting to be discarded.
 */
public class ClientInfo {
    /**
     * All three flags are fixed at construction.
     */
    private final boolean offline;
    private final boolean detailed;
    private final boolean discardPending;

    public ClientInfo(boolean offline, boolean detailed, boolean discardPending) {
        this.offline = offline;
        this.detailed = detailed;
        this.discardPending = discardPending;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public boolean isDiscardPending() {
        return discardPending;
    }
}
