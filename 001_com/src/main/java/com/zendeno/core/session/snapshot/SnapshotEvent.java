package com.zendeno.core.session.snapshot;

import com.zendeno.core.model.ThreadInfo;

import java.util.Set;

/**
 * Tells that a snapshot of the profiled VM arrived, with the states of its threads.
 */
public class SnapshotEvent {
    private final Set<ThreadInfo> threadStates;

    public SnapshotEvent(Set<ThreadInfo> threadStates) {
        this.threadStates = threadStates;
    }

    public Set<ThreadInfo> getThreadStates() {
        return threadStates;
    }
}
