package com.zendeno.frontend.views.recording.actions;

import com.zendeno.frontend.j.MonitorsView;
import com.zendeno.frontend.views.common.actions.FreezeViewAction;

/**
 * The freeze action of one view of the monitor views' group: the view keeps what it shows while
 * frozen. The state is kept per session window; {@link #update()} shows the state of the group's
 * window.
 */
@SuppressWarnings("serial")
public class ViewToggleAction extends FreezeViewAction {
    private final MonitorsView view;

    public ViewToggleAction(MonitorsView view) {
        this.view = view;
    }

    /** Takes the frozen state of the group's session window. */
    public void update() {
        // The frozen state is kept per session and found by the session index of the view's
        // frontend.
        getStateForSession(view.getFrontend().getSessionIndex());
    }
}
