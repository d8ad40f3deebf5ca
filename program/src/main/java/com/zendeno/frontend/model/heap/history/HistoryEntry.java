package com.zendeno.frontend.model.heap.history;

import com.zendeno.core.snapshot.ObjectStats;

/**
 * An entry of the heap walker's selection history: the object set it shows.
 */
public abstract class HistoryEntry {

    private final ObjectStats stats;

    /**
     * Set once, so an entry always shows the same object set.
     */
    protected HistoryEntry(ObjectStats stats) {
        this.stats = stats;
    }

    public ObjectStats getStats() {
        return stats;
    }
}
