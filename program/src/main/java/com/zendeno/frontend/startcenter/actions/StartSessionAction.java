/*
 * Swing action labelled Start with a small icon; when fired, it calls openSelected on the
 * SessionCommands target given to the constructor.
 */
package com.zendeno.frontend.startcenter.actions;

import com.welneria.framework.gui.actions.base.TargetAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.startcenter.SessionCommands;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Action that forwards to SessionCommands.startSession; it has no accelerator.
 */
public class StartSessionAction extends TargetAction<SessionCommands> {
    /**
     * Static, so the icon is loaded once and shared by every instance of this action.
     */
    private static final Icon startIcon = FrontendUi.loadImage("start_session_16.png");

    public StartSessionAction(SessionCommands commands) {
        super(commands);

        putValue(NAME, "Start");
        putValue(SMALL_ICON, startIcon);
    }

    public void actionPerformed(ActionEvent ae) {
        // The event itself is not read.
        getTarget().openSelected();
    }
}
