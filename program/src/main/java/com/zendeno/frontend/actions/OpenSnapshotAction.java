/*
 * Opens a saved snapshot file in the window chosen by resolveTargetWindow, which may differ from
 * the window the action was built with.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class OpenSnapshotAction extends BaseAction {
    public static final Icon openSmallIcon=FrontendUi.loadImage("open_16.png");

    private FrontendWindow session;

    public OpenSnapshotAction(FrontendWindow session) {
        this.session=session;
        putValue(Action.NAME, "Open Snapshot");
        putValue(Action.SMALL_ICON, openSmallIcon);
        putValue(Action.SHORT_DESCRIPTION, "Open a previously saved ZendeNo or HPROF binary snapshot file");
    }

    public void actionPerformed(ActionEvent e) {
        FrontendWindow targetSession=(FrontendWindow)session.resolveTargetWindow();
        // A null target means no window was chosen, so nothing is stopped or opened.
        if (targetSession==null) return;
        // The target's running session is stopped before its snapshot dialog opens.
        targetSession.stopSession();
        targetSession.openSnapshotDialog();
    }
}
