/*
 * Single toolbar button that alternates between connecting and disconnecting the window's session.
 * mode records which of the two states is showing and decides what a click does. running only
 * changes the wording and icons, between attach/detach and start/stop. showAttachState and
 * showDetachState are public so other code can switch states, and setRunning re-applies whichever
 * state is current so the labels follow.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ToggleSessionAction extends BaseAction {
    private static final Icon detachSmallIcon=FrontendUi.loadImage("detached_16.png");
    private static final Icon detachLargeIcon=FrontendUi.loadImage("detached_24.png");
    private static final Icon attachSmallIcon=FrontendUi.loadImage("attached_16.png");
    private static final Icon attachLargeIcon=FrontendUi.loadImage("attached_24.png");
    private static final Icon startSmallIcon=FrontendUi.loadImage("start_16.png");
    private static final Icon startLargeIcon=FrontendUi.loadImage("start_24.png");
    private static final Icon stopSmallIcon=FrontendUi.loadImage("stop_16.png");
    private static final Icon stopLargeIcon=FrontendUi.loadImage("stop_24.png");

    /**
     * Only these two values are ever assigned to mode, and the constructor sets attachMode before
     * any click can happen.
     */
    private static final int attachMode=1;
    private static final int detachMode=2;

    private FrontendWindow session;
    private int mode;
    // selects the start/stop wording and icons instead of attach/detach
    private boolean running = false;

    public ToggleSessionAction(FrontendWindow session) {
        this.session = session;
        showAttachState();
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        SessionController sc=session.getSessionController();
        // No click path changes mode, so the button keeps its label until showAttachState or
        // showDetachState is called again.
        if (mode==attachMode) session.applySettings();
        else if (mode==detachMode) sc.disconnectNow();
    }

    public void showDetachState() {
        mode=detachMode;
        // Example: with running true this shows "Stop Current Session" with the stop icons; with
        // running false it shows "Detach Current Session" with the detach icons.
        putValue(NAME, running?"Stop Current Session":"Detach Current Session");
        putValue("toolbarText", running?"Stop":"Detach");
        putValue(SMALL_ICON, running?stopSmallIcon:detachSmallIcon);
        putValue("largeIcon", running?stopLargeIcon:detachLargeIcon);
        putValue(SHORT_DESCRIPTION, running?"Stop the currently profiled application":"Detach session from profiled process and stop profiling");
    }

    public void showAttachState() {
        mode=attachMode;
        putValue(NAME, running?"Start Current Session":"Attach Current Session");
        putValue("toolbarText", running?"Start":"Attach");
        putValue(SMALL_ICON, running?startSmallIcon:attachSmallIcon);
        putValue("largeIcon", running?startLargeIcon:attachLargeIcon);
        putValue(SHORT_DESCRIPTION, running?"Start application and profile it":"Attach session to running process and start profiling");
    }

    /**
     * Changing running alone would leave the old labels, so the current state's labels are
     * rebuilt. Any mode other than attachMode falls to the detach branch.
     */
    public void setRunning(boolean running) {
        this.running=running;
        if (mode==attachMode) showAttachState();
        else showDetachState();
    }
}
