package com.zendeno.core.session.snapshot;

import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.model.ThreadInfo;

import java.util.Collection;

/**
 * The threads of a heap snapshot, which thread selectors offer.
 */
public class ThreadListData extends ProfilingData {
    /**
     * Held as given, not copied, so the selectors see the caller's collection.
     */
    private final Collection<ThreadInfo> threads;

    public ThreadListData(Collection<ThreadInfo> threads) {
        this.threads = threads;
    }

    public Collection<ThreadInfo> getThreads() {
        return threads;
    }

    /**
     * Transient and not persistent, the same flags as SnapshotEvent.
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
