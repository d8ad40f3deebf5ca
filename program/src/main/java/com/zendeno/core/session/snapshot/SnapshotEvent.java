package com.zendeno.core.session.snapshot;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.Set;

/**
 * Tells that a snapshot of the profiled VM arrived, with the states of its threads. The session
 * hands it to the views (the call tree views and their thread selection) as its other data.
 */
public class SnapshotEvent extends ProfilingData {
    /**
     * Kept as given, not copied: the views read the very set the caller passed.
     */
    private final Set<ThreadInfo> threadStates;

    public SnapshotEvent(Set<ThreadInfo> threadStates) {
        this.threadStates = threadStates;
    }

    public Set<ThreadInfo> getThreadStates() {
        return threadStates;
    }

    /**
     * Transient and not persistent, the same flags as ThreadListData.
     */
    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
