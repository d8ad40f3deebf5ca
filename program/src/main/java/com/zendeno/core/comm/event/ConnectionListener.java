package com.zendeno.core.comm.event;

/**
 * Receives what a connection reports; it is called on the connection's threads.
 */
public interface ConnectionListener {
    /**
     * Called from the connection's threads, so any state it shares with other threads needs
     * guarding.
     */
    void onEvent(ConnectionEvent event);
}
