package com.zendeno.agent.probe.structures;

/**
 * The thread whose events are written.
 */
public class ThreadState {
    /**
     * equals is not overridden, so two states compare by identity.
     */
    private final long threadId;

    public ThreadState(long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }
}
