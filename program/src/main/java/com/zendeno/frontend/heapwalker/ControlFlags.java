package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.views.heapwalker.control.HeapWalkerControl;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An edit of the heap walker's history: it knows the history it belongs to and the panel it
 * drives, the object set it was recorded on, and its name in the back and forward menus.
 */
public abstract class ControlFlags extends AbstractUndoableEdit {

    private final HeapWalkerHistory history;
    private final HeapWalkerControl control;

    protected ControlFlags(HeapWalkerHistory history, HeapWalkerControl control) {
        this.history = history;
        this.control = control;
    }

    public HeapWalkerHistory getHistory() {
        return history;
    }

    public HeapWalkerControl getControl() {
        return control;
    }

    /** The object set the edit was recorded on, or null for an edit that belongs to no set. */
    public abstract ObjectStats getSnapshot();

    public abstract String getEditName();

    @Override
    public String getPresentationName() {
        // The back and forward menus and the undo texts derive from this, so a subclass names its
        // edit only in getEditName.
        return getEditName();
    }
}
