package com.zendeno.frontend.common.ui.history;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The back and forward history of a view: the edits it records are of one class
 * ({@link #getEditClass}); undo goes back one edit, redo forward again. While an edit is undone or
 * redone the history is replaying, and while it goes back to its start it is resetting, so that an
 * edit can tell a replay from its first run.
 */
public abstract class HistoryManager<E extends UndoableEdit> extends UndoManager {

    private boolean replaying;
    private boolean resetting;

    protected HistoryManager() {
        // A negative limit lets UndoManager keep every edit, never trimming old ones.
        setLimit(-1);
    }

    /** The class of the edits this history keeps. */
    protected abstract Class<E> getEditClass();

    /** What the history goes back in, for the names of its actions. */
    public abstract String getTitle();

    public void recordEdit(E edit) {
        // The cast is checked at run time, so an edit of another class throws ClassCastException.
        addEdit(getEditClass().cast(edit));
    }

    public boolean hasUndoableEdit() {
        return canUndo();
    }

    public boolean hasRedoableEdit() {
        return canRedo();
    }

    /** The edit that undo would take back next, or null. */
    public E getUndoEdit() {
        UndoableEdit edit = editToBeUndone();
        // Null both when there is no edit and when the next edit is of another class.
        return getEditClass().isInstance(edit) ? getEditClass().cast(edit) : null;
    }

    /** The edit that redo would apply next, or null. */
    public E getRedoEdit() {
        UndoableEdit edit = editToBeRedone();
        return getEditClass().isInstance(edit) ? getEditClass().cast(edit) : null;
    }

    public boolean isReplaying() {
        return replaying;
    }

    public boolean isResetting() {
        return resetting;
    }

    @Override
    public synchronized void undo() throws CannotUndoException {
        // The old flag is restored rather than cleared, so an undo nested in a replay leaves
        // replaying set.
        boolean wasReplaying = replaying;
        replaying = true;
        try {
            super.undo();
        } finally {
            replaying = wasReplaying;
        }
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        boolean wasReplaying = replaying;
        replaying = true;
        try {
            super.redo();
        } finally {
            replaying = wasReplaying;
        }
    }

    /** Undoes every edit, back to the start of the history. */
    public synchronized void reset() {
        // During a reset both flags are true, because every undo inside it sets replaying as well.
        resetting = true;
        try {
            // When an undo throws, the loop stops, resetting is cleared and the exception
            // propagates.
            while (canUndo())
                undo();
        } finally {
            resetting = false;
        }
    }

    @Override
    public String getUndoPresentationName() {
        // The edits' own presentation names are never used.
        return "Back in " + getTitle();
    }

    @Override
    public String getRedoPresentationName() {
        return "Forward in " + getTitle();
    }

    /** The view's session ended: the edits can no longer be replayed. */
    public void clearPendingOnEnd() {
        // All three clear methods discard every edit, so both undo and redo are empty afterwards.
        discardAllEdits();
    }

    /** The view is closed. */
    public void clearPendingOnClose() {
        discardAllEdits();
    }

    /** The view was reset to its start. */
    public void clearPendingOnReset() {
        discardAllEdits();
    }
}
