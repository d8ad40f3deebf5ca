package com.zendeno.frontend.calltree2;

/**
 * Where a part of a call tree view's state ({@link TreeState}) makes its changes: the state of
 * the view ({@link TreeListener}), which records a change as a step of the view's history.
 */
public interface StateUpdater {
    /**
     * Changes a value: the assignment runs unless the old and the new value are equal, and the
     * change is recorded where the view's history is to have it.
     */
    void apply(Object oldValue, Object newValue, Runnable assignment);

    /** The view whose state it is. */
    AbstractCallTreeView getTarget();
}
