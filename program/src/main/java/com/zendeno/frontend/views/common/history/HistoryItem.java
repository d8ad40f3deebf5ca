package com.zendeno.frontend.views.common.history;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * One step of a view's history: undo goes back to the view's state before the step, redo to the
 * state after it. Subclasses call super first, which refuses a step that cannot be undone or
 * redone now.
 */
@SuppressWarnings("serial")
public abstract class HistoryItem extends AbstractUndoableEdit {
}
