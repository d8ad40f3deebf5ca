package com.zendeno.frontend.heapwalker;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The heap walker's back and forward actions over its history of selection steps and screen
 * changes ({@link HeapWalkerHistory}), which it keeps. An edit recorded before its new object set is
 * known is completed when the set arrives ({@link #update}); the actions follow what can be undone
 * and redone, and are off while the heap walker's live controls are.
 */
public class SelectionActions {

    private final HeapWalkerView heapWalker;
    private final HeapWalkerHistory history;
    private final BaseAction backAction;
    private final BaseAction forwardAction;
    private boolean enabled = true;

    public SelectionActions(HeapWalkerView heapWalker) {
        this.heapWalker = heapWalker;
        this.history = new HeapWalkerHistory(heapWalker);
        backAction = new BaseAction("Back", FrontendUi.loadImage("back_16.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checked again here, because the enabled state is only as fresh as the last
                // updateActions call.
                if (history.canUndo())
                    history.undo();
                // Both actions are refreshed, since an undo changes what can be redone as well as
                // what can be undone.
                updateActions();
            }
        };
        forwardAction = new BaseAction("Forward", FrontendUi.loadImage("forward_16.png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (history.canRedo())
                    history.redo();
                updateActions();
            }
        };
        // Sets the enabled state and tooltips from the new history before the actions are first
        // shown.
        updateActions();
    }

    /** The history of the heap walker's sets and views, which the walker panel records view changes in. */
    public HeapWalkerHistory getHistory() {
        return history;
    }

    public Action getBackAction() {
        return backAction;
    }

    public Action getForwardAction() {
        return forwardAction;
    }

    /** A new object set is shown: the pending edit gets it, and the actions follow the history. */
    public void update(ObjectStats set, ClassEvent groups) {
        // The edit is completed first, so that updateActions sees it in canUndo and in its
        // presentation name.
        history.finishPendingEdit(set, groups);
        updateActions();
    }

    /**
     * Selections from other views apply to the whole heap: from another set the heap walker goes
     * back to its overview first, as an edit that back undoes.
     */
    public void prepareExternalSelection() {
        // At the base set no edit is recorded, so back does not gain a step that changes nothing.
        if (!heapWalker.isAtBaseSet())
            showOverview();
    }

    /** Shows the overview of the whole heap, as an edit that back undoes. */
    public void showOverview() {
        history.showOverview();
        updateActions();
    }

    /** The heap dump was discarded: its history goes with it. */
    public void clear() {
        // Any edit still waiting for its object set goes too, so no later update completes it.
        history.clearPendingOnReset();
        updateActions();
    }

    public void enable() {
        enabled = true;
        updateActions();
    }

    public void disable() {
        enabled = false;
        updateActions();
    }

    /**
     * The enabled flag only masks the history's own state: enable() brings back whatever undo and
     * redo allow at that moment. Tooltips follow the history even while the actions are off.
     */
    private void updateActions() {
        backAction.setEnabled(enabled && history.canUndo());
        backAction.putValue(Action.SHORT_DESCRIPTION, history.getUndoPresentationName());
        forwardAction.setEnabled(enabled && history.canRedo());
        forwardAction.putValue(Action.SHORT_DESCRIPTION, history.getRedoPresentationName());
    }
}
