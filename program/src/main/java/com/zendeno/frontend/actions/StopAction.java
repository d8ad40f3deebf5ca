package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.j.ActionManager;

import java.awt.event.ActionEvent;

/**
 * Stops every recording that is on. The session's recording actions enable it while something is
 * recorded in a live session.
 */
@SuppressWarnings("serial")
public class StopAction extends BaseAction {
    /**
     * The window is read on every call because its overview panel can change or be absent.
     */
    private final FrontendWindow window;

    public StopAction(FrontendWindow window) {
        this.window = window;
        putValue(NAME, "Stop Recordings");
        putValue(SMALL_ICON, FrontendUi.loadImage("stop_recordings_16.png"));
        putValue(SHORT_DESCRIPTION, "Stop all recordings");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        ActionManager recordings = window.getOverviewPanel();
        // Without an overview panel there are no recordings to stop, and the click does nothing.
        if (recordings != null) {
            recordings.deselectAll();
        }
    }

    /** The recordings changed: the status bar and the enabled state follow them. */
    public void update() {
        ActionManager recordings = window.getOverviewPanel();
        // With no overview panel, neither the status bar nor the enabled state is updated.
        if (recordings != null) {
            recordings.refreshActions();
        }
    }
}
