package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;

/**
 * The back and forward navigation of a call tree view: each change of the view's state (thread
 * selection, element type, view mode …) is a step of its {@link ThreadTreeHistory}; back restores
 * the state before the last step, forward the state after the next.
 */
public class NavigationControls {
    private final ThreadTreeHistory history = new ThreadTreeHistory();

    private final BaseAction backAction = new BaseAction("Back", FrontendUi.loadImage("nav_left_16.png")) {
        public void actionPerformed(ActionEvent e) {
            // The guards keep a click from undoing or redoing past the end of the history.
            // updateActions runs either way, so the buttons match the history again.
            if (history.canUndo())
                history.undo();
            updateActions();
        }
    };

    private final BaseAction forwardAction = new BaseAction("Forward", FrontendUi.loadImage("nav_right_16.png")) {
        public void actionPerformed(ActionEvent e) {
            if (history.canRedo())
                history.redo();
            updateActions();
        }
    };

    public NavigationControls() {
        // The actions start out enabled to match the empty history, and they get their tool tips
        // at once.
        updateActions();
    }

    public BaseAction getBackAction() {
        return backAction;
    }

    public BaseAction getForwardAction() {
        return forwardAction;
    }

    /** Records a step from one state to the next. */
    public void addChange(TreeListener before, TreeListener after) {
        history.addItem(new ThreadTreeHistoryItem(before, after));
        updateActions();
    }

    /** The state after the step reached last, null without one. */
    public PendingState getPendingState() {
        ThreadTreeHistoryItem item = history.getCurrentItem();
        // Null when the history has no current item.
        return item == null ? null : new PendingState(item.getAfter());
    }

    /** Forgets the history, as when the view shows new data. */
    public void clear() {
        history.discardAllEdits();
        updateActions();
    }

    private void updateActions() {
        backAction.setEnabled(history.canUndo());
        // The tool tips name the history and are refreshed after every change.
        backAction.putValue(BaseAction.SHORT_DESCRIPTION, "Go back in the " + history.getDescription());
        forwardAction.setEnabled(history.canRedo());
        forwardAction.putValue(BaseAction.SHORT_DESCRIPTION, "Go forward in the " + history.getDescription());
    }
}
