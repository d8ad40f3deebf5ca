package com.zendeno.frontend.view.detail.timeline;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The time intervals selected on a timeline: one interval, or several.
 */
public class SelectionModel {

    public enum SelectionMode {
        SINGLE_INTERVAL,
        MULTIPLE_INTERVALS
    }

    private final SelectionMode selectionMode;
    private final List<int[]> intervals = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add listeners while an event is being fired.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public SelectionModel(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * Selects the interval from start to end (either order); in single-interval mode it replaces the
     * selection.
     */
    public void select(int start, int end) {
        if (selectionMode == SelectionMode.SINGLE_INTERVAL) {
            // Single mode keeps only the newest interval.
            intervals.clear();
        }
        // Stored as {min, max}: select(9, 4) keeps {4, 9}. Overlapping or repeated intervals are
        // kept as they are.
        intervals.add(new int[] {Math.min(start, end), Math.max(start, end)});
        fireChanged();
    }

    /**
     * The selected intervals as {start, end} pairs, in the order they were selected.
     */
    public List<int[]> getIntervals() {
        // A new list each call, so changing it leaves the selection as it is.
        return new ArrayList<>(intervals);
    }

    public boolean isSelectionEmpty() {
        return intervals.isEmpty();
    }

    public void clearSelection() {
        // Listeners hear of a clear only if something was selected.
        if (!intervals.isEmpty()) {
            intervals.clear();
            fireChanged();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
