/*
 * Keeps the heap walker's undo history of screen changes and returns to the overview.
 * recordScreenChange records a ScreenChangeEdit. When the screen change also opens a new object
 * set, that edit is held as pending until finishPendingEdit supplies the new set and references.
 * showOverview records a HeapWalkerOverviewEdit with the current view, set and steps before
 * resetting to the home screen. The clearPending overrides drop the pending edit together with the
 * base class's pending state.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.common.ui.history.HistoryManager;
import com.zendeno.frontend.views.heapwalker.control.HeapWalkerControl;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

import javax.swing.undo.UndoableEdit;

public class HeapWalkerHistory extends HistoryManager<ControlFlags> {

    private HeapWalkerView heapWalker;
    private ScreenChangeEdit pendingEdit;

    public HeapWalkerHistory(HeapWalkerView heapWalker) {
        this.heapWalker = heapWalker;
    }

    @Override
    protected Class<ControlFlags> getEditClass() {
        return ControlFlags.class;
    }

    @Override
    public String getTitle() {
        return "heap walker";
    }

    public HeapWalkerView getHeapWalker() {
        return heapWalker;
    }

    /**
     * True when there is nothing to undo or the next edit to undo is an overview edit.
     */
    public boolean isUndoable() {
        return !hasUndoableEdit() || getUndoEdit() instanceof HeapWalkerOverviewEdit;
    }

    /**
     * The start state of the next redo edit when that edit is a screen change, else null;
     * ScreenChangeEdit.redo uses it as the state to show.
     */
    public ViewState currentState() {
        UndoableEdit edit = getRedoEdit();
        if (edit != null && edit instanceof ScreenChangeEdit)
            return ((ScreenChangeEdit) edit).getViewState();
        else
            return null;
    }

    @Override
    public void clearPendingOnEnd() {
        // Dropping the pending edit here keeps finishPendingEdit from filling an edit recorded
        // before this point.
        pendingEdit = null;
        super.clearPendingOnEnd();
    }

    @Override
    public void clearPendingOnClose() {
        pendingEdit = null;
        super.clearPendingOnClose();
    }

    @Override
    public void clearPendingOnReset() {
        pendingEdit = null;
        super.clearPendingOnReset();
    }

    public void showOverview() {
        HeapWalkerControl control = heapWalker.getWalkerPanel();
        StepsPanel stepsPanel = heapWalker.getWalkerPanel().getStepsPanel();
        // Recorded before the steps and screen are reset, so the edit holds the view and steps to
        // go back to.
        recordEdit(new HeapWalkerOverviewEdit(this, control, control.getCurrentViewName(), control.getViewState(),
                heapWalker.getCurrentSet(), stepsPanel.getSnapshot()));
        stepsPanel.resetToFirstStep();
        heapWalker.showHomeScreen(null);
    }

    public void recordScreenChange(String oldTab, ViewState oldViewState, String newTab) {
        // In history mode the previous set and groups are the edit's old ones, and the new set
        // comes later through finishPendingEdit; otherwise the current set is both old and new.
        boolean hasHistory = heapWalker.isHistoryMode();
        ScreenChangeEdit edit = new ScreenChangeEdit(this, heapWalker.getWalkerPanel(),
                oldTab, oldViewState, newTab,
                hasHistory ? heapWalker.getPreviousSet() : heapWalker.getCurrentSet(),
                hasHistory ? heapWalker.getPreviousGroups() : heapWalker.getCurrentGroups(), hasHistory);
        if (hasHistory)
            pendingEdit = edit;
        recordEdit(edit);
    }

    public void finishPendingEdit(ObjectStats newSnapshot, ClassEvent newReferences) {
        // Does nothing without a pending edit; once filled, the edit is no longer pending.
        if (pendingEdit != null) {
            pendingEdit.setNewSnapshot(newSnapshot);
            pendingEdit.setNewReferences(newReferences);
            pendingEdit = null;
        }
    }
}
