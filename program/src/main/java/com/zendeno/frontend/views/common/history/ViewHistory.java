package com.zendeno.frontend.views.common.history;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The back and forward history of a view: its items in order, undone (back) and redone (forward)
 * one at a time. A new item drops the items that were undone.
 */
@SuppressWarnings("serial")
public abstract class ViewHistory<T extends HistoryItem> extends UndoManager {

    /** What the history is of, as "call tree"; the back and forward actions name it. */
    public abstract String getDescription();

    /** The type of the items, which the history hands back. */
    protected abstract Class<T> getItemClass();

    public void addItem(T item) {
        // UndoManager.addEdit drops the items that were undone before adding this one.
        addEdit(item);
    }

    /** The item that back would undo (the latest one reached), null if none. */
    public T getCurrentItem() {
        UndoableEdit edit = editToBeUndone();
        // Returns null when nothing can be undone, or when the edit is not of the item type.
        return getItemClass().isInstance(edit) ? getItemClass().cast(edit) : null;
    }
}
