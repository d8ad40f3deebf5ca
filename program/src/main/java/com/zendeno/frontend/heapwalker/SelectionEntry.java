package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.model.heap.history.HistoryEntry;

/** An entry of the selection history made by a selection step: the set the step selected. */
public class SelectionEntry extends HistoryEntry {

    /**
     * The stats are the selected set, which is shown again when this entry is applied.
     */
    public SelectionEntry(ObjectStats stats) {
        super(stats);
    }
}
