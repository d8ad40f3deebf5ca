package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.model.heap.history.HistoryEntry;

/** The first entry of the selection history: the base set of the heap dump. */
public class InitialEntry extends HistoryEntry {

    public InitialEntry(ObjectStats baseSet) {
        // The base set becomes this entry's set.
        super(baseSet);
    }
}
