/*
 * An undoable edit for a heap walker move from one view to another, which may also change the
 * object set. It holds the old view, state, set and groups, and the target view. The new set and
 * groups come from the constructor when both sets are the same, or later from setNewSnapshot and
 * setNewReferences. Undo returns to the old set and view and pops the step the new set added; redo
 * reselects the new set, pushes its step and shows the target view. In reset mode, undo only pops
 * the step.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.views.heapwalker.control.HeapWalkerControl;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

public class ScreenChangeEdit extends ControlFlags {
    
    private String viewName;
    private ViewState startState;
    private ViewState endState;
    private String targetView;
    /**
     * Compared by identity; when the two differ, undo and redo switch sets and steps.
     */
    private ObjectStats oldSnapshot, newSnapshot;
    /**
     * The tracker taken when the new set is supplied; getEditName uses its label and description.
     */
    private SelectionStep snapshotInfo;
    private ClassEvent oldReferences, newReferences;

    public ScreenChangeEdit(HeapWalkerHistory history, HeapWalkerControl control, String viewName, ViewState info, String targetView, ObjectStats oldSnapshot, ClassEvent references, boolean captureSnapshot) {
        super(history, control);
        this.viewName = viewName;
        startState = info;
        this.targetView = targetView;
        this.oldSnapshot = oldSnapshot;
        oldReferences = references;
        if (!captureSnapshot)
            newSnapshot = oldSnapshot; // no new set follows, so old and new set are the same
    }

    @Override
    public ObjectStats getSnapshot() {
        return oldSnapshot;
    }

    public boolean hasSnapshotChanged() {
        return oldSnapshot != newSnapshot;
    }

    public void setNewReferences(ClassEvent references) {
        newReferences = references;
    }

    public void setNewSnapshot(ObjectStats newSnapshot) {
        this.newSnapshot = newSnapshot;
        snapshotInfo = getControl().getHeapWalker().getTracker();
    }

    @Override
    public boolean addEdit(UndoableEdit edit) {
        // Absorbs only edits whose class is exactly AbstractUndoableEdit; any other edit stays a
        // separate edit.
        return edit.getClass() == AbstractUndoableEdit.class;
    }

    public ViewState getViewState() {
        return startState;
    }

    @Override
    public void undo() {
        HeapWalkerControl control = getControl();
        // The shown view's state is taken before anything is undone, so that redo can show it
        // again.
        captureCurrentState();
        // Read before super.undo. In reset mode only the step is popped; the set, references and
        // view are left as they are.
        boolean resetMode = getHistory().isResetting();
        super.undo();
        HeapWalkerView heapWalker = control.getHeapWalker();
        if (oldSnapshot != newSnapshot) {
            // A null new set means none was supplied, so there is no step to pop.
            if (newSnapshot != null) {
                StepsPanel stepsPanel = control.getStepsPanel();
                stepsPanel.popStep();
                if (!resetMode) {
                    // Stores the current set, read before the old set is selected, so that redo
                    // selects this same set.
                    newSnapshot = heapWalker.getCurrentSet();
                    stepsPanel.refreshPanels();
                }
            }
            if (!resetMode) {
                restoreReferences(oldReferences);
                heapWalker.selectSet(oldSnapshot);
            }
        }
        if (!resetMode) {
            // The name "home" goes through showHomeScreen; any other name goes through showView.
            if (viewName.equals("home"))
                heapWalker.showHomeScreen(startState);
            else {
                control.showView(viewName, true, false, startState);
                heapWalker.getInspectionAction().setEnabled(true);
            }
        }
    }

    private void restoreReferences(ClassEvent references) {
        getControl().getHeapWalker().setGroups(references);
    }

    /**
     * Capture the state of the inspection views, so it can be restored with redo.
     */
    public void captureCurrentState() {
        // During a replay, the end state captured earlier is kept.
        if (!getHistory().isReplaying())
            endState = getControl().getViewState();
    }

    @Override
    public void redo() {
        super.redo();
        HeapWalkerControl control = getControl();
        HeapWalkerView heapWalker = control.getHeapWalker();
        if (oldSnapshot != newSnapshot) {
            restoreReferences(newReferences);
            heapWalker.selectSet(newSnapshot);
            if (newSnapshot != null) {
                // The selection step of the newly shown view is pushed, matching the pop in undo.
                SelectionStep step = heapWalker.getCurrentView().getSelectionStep();
                control.getStepsPanel().pushStep(step);
            }
        }
        // The next redo edit's start state is the state this view had when that later move was
        // made; when there is none, the state captured at undo is used.
        ViewState info = getHistory().currentState();
        if (info == null)
            info = endState;
        control.showView(targetView, true, false, info);
        heapWalker.getInspectionAction().setEnabled(true);
    }

    @Override
    public String getEditName() {
        // With a changed set, the name is the tracker's label followed by its description in
        // parentheses; otherwise it is "Screen change to " plus the target view.
        if (hasSnapshotChanged())
            return snapshotInfo.getLabelText() + " (" + snapshotInfo.getDescription() + ')';
        else
            return "Screen change to " + targetView;
    }
}
