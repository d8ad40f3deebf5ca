/*
 * An undoable edit for going to the heap walker overview. It stores the view, view state, object
 * set and steps snapshot from before the move. Undo restores them, and redo returns to the base
 * set, the first step and the home screen. The end state is captured on the first undo and on each
 * undo that is not a replay, and redo shows the home screen with it.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.views.heapwalker.control.HeapWalkerControl;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

public class HeapWalkerOverviewEdit extends ControlFlags {

    private String viewName;
    private ViewState startState;
    private ViewState endState;
    private ObjectStats snapshot;
    private StepSnapshot options;

    public HeapWalkerOverviewEdit(HeapWalkerHistory history, HeapWalkerControl control, String viewName, ViewState info, ObjectStats snapshot, StepSnapshot options) {
        super(history, control);
        this.viewName = viewName;
        startState = info;
        this.snapshot = snapshot;
        this.options = options;
    }

    @Override
    public void undo() {
        super.undo();
        HeapWalkerControl control = getControl();
        // During a replay, an end state that was already captured is kept.
        if (endState == null || !getHistory().isReplaying())
            endState = control.getViewState();
        HeapWalkerView heapWalker = control.getHeapWalker();
        heapWalker.selectSet(snapshot);
        control.showView(viewName, true, false, startState);
        heapWalker.getInspectionAction().setEnabled(true);
        control.getStepsPanel().restoreSnapshot(options);
    }

    @Override
    public void redo() {
        super.redo();
        HeapWalkerControl control = getControl();
        HeapWalkerView heapWalker = control.getHeapWalker();
        // Redo always returns to the base set and the first step, not to a stored set.
        heapWalker.selectSet(heapWalker.getBaseSet());
        control.getStepsPanel().resetToFirstStep();
        heapWalker.showHomeScreen(endState);
    }

    @Override
    public String getEditName() {
        return "Heap Walker Overview";
    }

    /**
     * Returns null, so this edit reports no object set.
     */
    @Override
    public ObjectStats getSnapshot() {
        return null;
    }
}
