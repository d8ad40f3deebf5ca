package com.zendeno.core.comm;

/**
 * Whether a connection has set up its session with the agent.
 */
public enum ConnectionState {
    /**
     * Before the session with the agent is set up.
     */
    UNINITIALIZED,
    INITIALIZED
}
