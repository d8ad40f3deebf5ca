package com.zendeno.frontend.heapwalker;

import com.zendeno.frontend.model.heap.history.HistoryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The heap walker's selection history as its steps panel holds it: the base set, then the set of
 * each selection step, oldest first. The current entry is the one shown when the history is
 * applied.
 */
public class SelectionHistory {

    private final HeapWalkerView heapWalker;
    private HistoryEntry currentEntry;

    public SelectionHistory(HeapWalkerView heapWalker) {
        this.heapWalker = heapWalker;
    }

    public List<HistoryEntry> getEntries() {
        List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
        // The base set always comes first, so the list is never empty, even with no steps.
        entries.add(new InitialEntry(heapWalker.getBaseSet()));
        // Copied, so that the reverse below leaves the steps panel's own list in its order.
        List<SelectionStep> steps = new ArrayList<SelectionStep>(heapWalker.getWalkerPanel().getStepsPanel().getSnapshot().getSteps());
        // the steps panel keeps its steps newest first
        Collections.reverse(steps);
        for (SelectionStep step : steps) {
            entries.add(new SelectionEntry(step.getStats()));
        }
        return entries;
    }

    public void setCurrentEntry(HistoryEntry entry) {
        currentEntry = entry;
    }

    /** Shows the set of the current entry; without one the shown set stays. */
    public void apply() {
        // Entries without stats are skipped too, and the shown set stays as it is.
        if (currentEntry != null && currentEntry.getStats() != null) {
            heapWalker.selectSet(currentEntry.getStats());
        }
    }
}
